/*
 * Runs a search and lists its results. A search intent, received at launch or later, starts
 * SearchAll on a background thread with the query. On success the shared
 * TeltaRioSystem.searchResults list is shown through EfficientAdapter, narrowed by the filter
 * spinner: position 0 shows everything and positions 1 to 3 show one result type. The click
 * listener has to index the same list the adapter was built from, so it chooses between searchList
 * and displayList by the spinner position. A clicked result opens a client, contact or computer
 * screen by its type.
 */
package teltario.android.views;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.LinkedList;

import teltario.android.R;
import teltario.android.labtechobjects.TeltaRioClientContact;
import teltario.android.labtechobjects.TeltaRioComputer;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.labtechobjects.Searchable;
import teltario.android.utility.Communicator;
import teltario.android.utility.SuperActivity;

public class SearchForm extends SuperActivity
{

    private ListView li = null;
    private Spinner filterSpinner = null;
    /**
     * Rebuilt by filterList on each filter choice other than 0, and read by item clicks while the
     * filter is not at position 0.
     */
    private LinkedList<Searchable> displayList = null;
    /**
     * Null until a search succeeds, which keeps the filter listener idle while no results exist.
     */
    private LinkedList<Searchable> searchList = null;
    private String _searchText;

	/**
	 * Keeps the order of searchList and stores the result in displayList as well as returning it;
	 * the list is empty when no result has the type.
	 */
	private LinkedList<Searchable> filterList(int argType)
    {
    	displayList = new LinkedList<Searchable>();
    	for (Searchable s: searchList)
    	{
    		if(s.getType() == argType)
    		{
    			displayList.add(s);
    		}
    	}	
    	return displayList;
    }
	
    private AdapterView.OnItemSelectedListener filterSelectedListener = new AdapterView.OnItemSelectedListener(){

		public void onItemSelected(AdapterView<?> parent, View view,
				int pos, long id) {
			// Positions 1 to 3 are passed straight through as the type to filter on. Position 0
			// shows all results, and any other position changes nothing.
			if(searchList != null && li != null )
			{
				switch(pos)
				{
				case 0:
					li.setAdapter(new EfficientAdapter(getApplicationContext(), searchList));
					break;
				case 1:
					li.setAdapter(new EfficientAdapter(getApplicationContext(), filterList(1)));
					break;
				case 2:
					li.setAdapter(new EfficientAdapter(getApplicationContext(), filterList(2)));
					break;
				case 3:
					li.setAdapter(new EfficientAdapter(getApplicationContext(), filterList(3)));
					break;
				}
			}
		}

		public void onNothingSelected(AdapterView<?> parent) {}
    	
    };
    
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener(){

		// The clicked position indexes the list the adapter was built from: searchList for
		// position 0, displayList otherwise. The casts rely on type 2 being a TeltaRioClientContact
		// and type 3 a TeltaRioComputer.
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Searchable click;
			if (filterSpinner.getSelectedItemPosition() != 0) {
				click = displayList.get(position);
			} else {
				click = searchList.get(position);
			}
			Intent intent;
			switch (click.getType())
			{
			case 1:
				intent = new Intent(Intent.ACTION_VIEW);
				intent.setClassName(getApplicationContext(), ClientMenu.class.getName());
				intent.putExtra("ClientId", click.getId());
				intent.putExtra("IsFromSearch", true);
				startActivity(intent);
				break;
			case 2:
				Intent conIntent = new Intent(Intent.ACTION_VIEW);
				conIntent.setClassName(getApplicationContext(),ClientContactReportView.class.getName());
				// No ClientId, so the report reads the search results, in which SearchAll made
				// each contact's ContactId its index.
				conIntent.putExtra("ListIndex", ((TeltaRioClientContact)click).ContactId);
				conIntent.putExtra("IsFromSearch", true);
				startActivity(conIntent);
				break;
			case 3:
				Intent machIntent = new Intent(Intent.ACTION_VIEW);
				machIntent.setClassName(getApplicationContext(), StandardMenuView.class.getName());
				machIntent.putExtra("IsFromSearch", true);
				machIntent.putExtra("MenuViewTypeKey", StandardMenuView.MENU_SEARCHED_COMPUTER_OPTIONS);
				machIntent.putExtra("ComputerIdKey", click.getId());
				machIntent.putExtra("ClientId", ((TeltaRioComputer)click).ClientId);
				machIntent.putExtra("LocationId", ((TeltaRioComputer)click).LocationId);
				machIntent.putExtra("IsFromSearch", true);
				startActivity(machIntent);
				break;
			default:
				break;
			}
		}};
    
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.searchform);
        Log.i("SearchForm", "Activity Launched");
        tracker.trackPageView("/SearchForm");
       	// Opens the search UI when the screen starts; results only arrive later through a search
       	// intent.
       	onSearchRequested();
       	setTitle("Search Results");
       	filterSpinner = (Spinner) findViewById(R.id.spinner_search_type);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this,R.array.search_filter, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		filterSpinner.setAdapter(adapter);
		filterSpinner.setOnItemSelectedListener(filterSelectedListener);
        final Intent intent = getIntent();
        // A launch by search intent goes through onNewIntent, the same path taken by a search made
        // while the screen is open.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            onNewIntent(intent);
        }
       

    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls return this search rather than the launching
        // intent.
        setIntent(intent);
        handleIntent(intent);
    }
   
    private void handleIntent(Intent intent) {
        if (Intent.ACTION_SEARCH.equals(intent.getAction()))
        {
        	final String query = intent.getStringExtra(SearchManager.QUERY);
        	// matches("") holds only for a zero-length query, so a query made only of spaces is
        	// still sent.
        	if(query.matches(""))
        	{
        		Toast.makeText(this, "Search cannot be blank", Toast.LENGTH_LONG).show();
        	}
        	else
        	{
        		_searchText = query;
        		pd = ProgressDialog.show(this, "Working..", "Performing search...", true, false);
        	    Thread thread = new Thread(this);
        	    thread.start();
        	}
        }
    }
    
    public void run()
    {
    	Log.i("SearchForm", "Search Launched");
    	// No task code is checked here, so every thread started on this activity runs the search
    	// with the stored _searchText.
    	BackgroundOperationResult = Communicator.SearchAll(_searchText);
    	Log.i("SearchForm", "Search Complete");
    	// Reads the size of searchResults on the background thread after SearchAll has returned.
    	Log.i("SearchForm", TeltaRioSystem.searchResults.size() + " Found");
		handler.sendEmptyMessage(BackgroundOperationResult ? 1 : 0);
		Log.i("SearchForm", "BackgroundOpResult: " + BackgroundOperationResult);
		return;
    }
    
    public void OnBackgroundOperationCompleted(int what)
    {
        _standardDialogTitle = "Search";
        Log.i("SearchForm", "OnBackgroundOpResult");
        if(BackgroundOperationResult == true)
        {
         	// searchList is the same list object as TeltaRioSystem.searchResults, not a copy.
         	searchList = TeltaRioSystem.searchResults;
         	// li is set only here, so any filter choice made before the first successful search is
         	// ignored by the listener.
         	li = (ListView) findViewById(R.id.search_result_list);
         	// Shows the results through the chosen filter, which also rebuilds displayList.
         	filterSelectedListener.onItemSelected(filterSpinner, null, filterSpinner.getSelectedItemPosition(), 0);
         	ColorDrawable divColor = new ColorDrawable(Color.DKGRAY);
			li.setDivider(divColor);
			// The divider color, a height of 2 and the click listener are applied again after each
			// successful search.
			li.setDividerHeight(2);
			li.setOnItemClickListener(itemClickListener);
        }
        else
        {
        	// A failed search leaves any list already shown in place and only shows the error
        	// dialog.
        	_standardDialogMessage = "No Results Found";
        	SuperShowDialog(STANDARD_DIALOG_ERROR_MESSAGE);
        }
        	
    }
    
    /**
     * Reads the list it was given directly, so rows show whatever that list holds when they are
     * built.
     */
    public static class EfficientAdapter extends BaseAdapter	
    {
		private LayoutInflater mInflator;

        private LinkedList<Searchable> _searchResults = null;
        
        public EfficientAdapter(Context context, LinkedList<Searchable> searchResults)
        {
            mInflator = LayoutInflater.from(context);
            _searchResults = searchResults;
        }
        
        public int getCount()
        {
        	return _searchResults == null? 0 : _searchResults.size();
        }

        /**
         * Returns the position itself rather than the result; clicks find the result by position
         * in the backing lists.
         */
        public Object getItem(int position)
        {
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
        	Log.i("SearchForm", "Building Item " +position);
            ViewHolder holder;
            
            // A row is inflated only when no recycled view is passed in. Its child views are
            // cached in a ViewHolder tag so that reuse skips findViewById.
            if (convertView == null)
            {
                convertView = mInflator.inflate(R.layout.homemenulistitemview, null);
                holder = new ViewHolder();
                holder.ImageHolder = (ImageView) convertView.findViewById(R.id.MenuImage);
                holder.OptionTitle = (TextView) convertView.findViewById(R.id.OptionTitle);
                holder.OptionSubTitle = (TextView) convertView.findViewById(R.id.OptionSubTitle);
                holder.ImageMenuSelectionIndicator = (ImageView) convertView.findViewById(R.id.SelectIndicator);
                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            // A position outside the list keeps its recycled content and only gets the background
            // color.
            if((_searchResults != null) && (position >= 0) && (position < _searchResults.size()))
            {
            	holder.UniqueId = position;
            	switch(_searchResults.get(position).getType())
            	{
	                case 1:
	                {
	                	holder.ImageHolder.setImageResource(R.drawable.clients);
	                	break;
	                }
	                case 2:
	                {
	                	holder.ImageHolder.setImageResource(R.drawable.contact);
	                	break;
	                }
	                case 3:
	                {
	                	holder.ImageHolder.setImageResource(R.drawable.computers);
	                	break;
	                }
            	}
            	holder.OptionTitle.setText(_searchResults.get(position).getName());
            	holder.OptionSubTitle.setText(_searchResults.get(position).getInfo());
            	holder.ImageMenuSelectionIndicator.setImageResource(R.drawable.icon_cat);
			}
           
            // Shades rows by parity: position 0 is light gray, 1 is white, 2 is light gray again.
            convertView.setBackgroundColor((position & 1) == 1? Color.WHITE : Color.LTGRAY);
            return convertView;
        }
    }    
}
