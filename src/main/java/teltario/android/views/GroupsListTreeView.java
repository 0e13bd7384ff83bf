package teltario.android.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;

import teltario.android.R;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.utility.SuperActivity;

public class GroupsListTreeView extends SuperActivity
{
	/**
	 * One row of the group tree. indentLevel sets the left padding; groupId 0 marks the root
	 * "Groups" row.
	 */
	public class GroupListItem
    {
    	public GroupListItem() { }
    	
    	public GroupListItem(String text, int GroupId, int ParentId, int IndentLevel)
    	{
    		this.groupText = text;
    		this.groupId = GroupId;
    		this.parentId = ParentId;
    		this.indentLevel = IndentLevel; 
    	}
    	
    	public int groupId; 
    	public String groupText;
    	public String groupFullName;
    	public int parentId;
    	public boolean hasNextSibling = true;
    	public int indentLevel; 
    }
    
    // Stores all the data in memory
    protected LinkedList<GroupListItem> _treeItems = new LinkedList<GroupListItem>();
    
    /**
     * This is static because the static EfficientAdapter reads it to paint the highlight. -1 means
     * nothing is selected and 0 is the root row. Both are excluded from the context menu.
     */
    private static int currentSelectedPosition = -1; 
    private View _currentSelectedView = null; 
    
    private final String MENU_OPTION_COPY_TEXT = "Copy Text";
    private final String MENU_OPTION_RUN_SCRIPT = "Run Script";
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        tracker.trackPageView("/GroupsListTreeView");
        // A new screen starts with nothing selected, whatever an earlier one left.
        currentSelectedPosition = -1;
        
        // Get the passed in arguments, if any
        Intent i = getIntent(); 
        i.getExtras(); 
        
        // The root row has groupId 0. The comparator always sorts it first, so after loading, a
        // size of 1 means no groups were found.
        _treeItems.add(new GroupListItem("Groups",0,-1, 0)); 
        
        for(int index = 0; index < TeltaRioSystem.AllGroups.size(); index++)
        {
        	GroupListItem gli = new GroupListItem();
        	
        	gli.groupId = TeltaRioSystem.AllGroups.get(index).GroupId; 
        	gli.groupText =  TeltaRioSystem.AllGroups.get(index).GroupName;       	
        	gli.groupFullName=  TeltaRioSystem.AllGroups.get(index).FullName;       	
        	
        	// Indent is the number of dot-separated parts of the full name. For example, "A.B.C"
        	// gives 3, which becomes 48 pixels of padding in getView.
        	String[] nameParts = gli.groupFullName.split("\\.");	
        	gli.indentLevel = nameParts.length;
        	
            _treeItems.add(gli);
        }
        
        // A full name sorts before any name it is a prefix of, so a parent comes before its
        // children.
        Collections.sort(_treeItems, GroupListItemComparator);
       
        if(_treeItems.size() == 1)
        {
        	// Empty View
        	setContentView(R.layout.no_data_view);
        	((TextView) findViewById(R.id.no_data_txt)).setText("No Groups Found"); 
        }
        else
        {
        	// Filled View
        	setContentView(R.layout.basiclistview);
        	ListView li = (ListView)findViewById(R.id.MainMenuListView);
        
        	li.setAdapter(new EfficientAdapter(this, _treeItems));
        	// No divider, so the indented rows read as one continuous tree.
        	li.setDividerHeight(0);
        		
        	this.setTitle("All Groups");
        	li.setOnItemClickListener(_listviewClickListener);
            	
        	li.setLongClickable(true);
        	li.setOnCreateContextMenuListener(_contextMenuClickListener); // We create the context menu
        }
    }
    
    /**
     * Rows with groupId 0 go first. All others are ordered by full name, ignoring case, so every
     * non-root row needs a non-null groupFullName.
     */
    public static Comparator<GroupListItem> GroupListItemComparator = new Comparator<GroupListItem>()
    {
    	 public int compare(GroupListItem a, GroupListItem b) {
    		 int i = 1; 
    		 
    		 if(a.groupId == 0)
    		 {
    			 i = -1;
    		 }
    		 else if(b.groupId == 0)
    		 {
    			 i = 1;
    		 }
    		 else
    		 {
    			 String aval = a.groupFullName;
    			 String bval = b.groupFullName; 
    			 i = aval.compareToIgnoreCase(bval);
    		 }
    		 
    		 return i;
    	 }
    };
    
    /**
     * The previous row's view is reset to black by hand. getView also repaints from
     * currentSelectedPosition, so rows that scroll out and back keep the right colour.
     */
    private AdapterView.OnItemClickListener _listviewClickListener = new AdapterView.OnItemClickListener() {
    	public void onItemClick(AdapterView<?> a, View v, int position, long id) {
    		
    		// Highlight the currently selected item
    		if((_currentSelectedView != v) && (_currentSelectedView != null) )
    		{
    			TextView tv = (TextView) _currentSelectedView.findViewById(R.id.NodeName);
    			if(tv != null)
    			{
    				tv.setBackgroundColor(Color.BLACK);
    			}
    		}
    		_currentSelectedView = v;
    		
    		TextView tv = (TextView)_currentSelectedView.findViewById(R.id.NodeName);
    		if(tv != null)
			{
				tv.setBackgroundColor(Color.BLUE);
			}
    		OnItemClick(position);
    	}
    };
    
    private View.OnCreateContextMenuListener _contextMenuClickListener = new View.OnCreateContextMenuListener()
    {
		// Create the context menu (after user has long clicked)
		public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
		{
			// The menu acts on the row recorded by the last tap, not on menuInfo. It is not built
			// for the root row or before any tap.
			if((currentSelectedPosition != -1) && (currentSelectedPosition != 0))
			{
				// Don't create the menu if past the end of the list
				if((currentSelectedPosition < _treeItems.size()))
				{
					menu.setHeaderTitle(_treeItems.get(currentSelectedPosition).groupText);
					menu.add(MENU_OPTION_COPY_TEXT);
					menu.add(MENU_OPTION_RUN_SCRIPT); 
				}
			}
		}
    };
    
    /**
     * Dispatches on the item title, so these strings must match the ones added in
     * _contextMenuClickListener. Unknown items return false so they fall through to other
     * handlers.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
    	boolean retVal = true; 
    	
		if((currentSelectedPosition != -1) && (currentSelectedPosition != 0)) // Don't set it if it's -1 or 0
		{
			if(currentSelectedPosition < _treeItems.size())
			{
		    	// Copy text exists in all the menus
				String menuText = item.getTitle().toString();
		    	if(menuText.equals(MENU_OPTION_COPY_TEXT))
		    	{
	    			 ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE); 
			    	 clipboard.setText(_treeItems.get(currentSelectedPosition).groupText); 
		    		 retVal = true;
		    	}
		    	else if(menuText.equals(MENU_OPTION_RUN_SCRIPT))
		    	{
		    		try
		    		{
			    		// Without any computer script, the next screen would have nothing to list.
			    		// The dialog explains this, and true marks the item as handled.
			    		if(!TeltaRioSystem.EnsureAtLeastOneComputerScript())
			    		{
			    			AlertDialog alertDialog = new AlertDialog.Builder(this).create();

			    			alertDialog.setTitle("Run Scripts");
			    			alertDialog.setMessage("No computer-related scripts available. Have you synchronized your database?");
			    			alertDialog.show();
			    			return true; 
			    		}
		
			    		Intent myIntent = new Intent(Intent.ACTION_VIEW);
			    		myIntent.setClassName(this, StandardMenuView.class.getName());
			    		
			    		// pass the menu view type to the next activity
			    		myIntent.putExtra("MenuViewTypeKey", StandardMenuView.MENU_RUN_SCRIPT_ON_GROUP);
			    		
			    		// Passes the chosen group to StandardMenuView.
			    		myIntent.putExtra("GroupIdKey", _treeItems.get(currentSelectedPosition).groupId); 
			    		
			    		startActivity(myIntent);
			    	}
			    	catch(Exception e)
			    	{
			    		e.printStackTrace();
			    	}
		    		
		    		retVal = true;
		    	}
		    	else
		    	{
		    		retVal = false;
		    	}
			}
    	}
    	
    	return retVal;
    }
    
    private void OnItemClick(int position)
    {
    	currentSelectedPosition = position;
    }
    
    
    /**
     * Static, so it reads currentSelectedPosition directly. It holds the activity's own list, so
     * both see the same rows.
     */
    public static class EfficientAdapter extends BaseAdapter 
    {
    	// This is the layout inflator for the items in the list
        private LayoutInflater mInflator;
        private LinkedList<GroupListItem> _viewTreeItems = null; 
        
        public EfficientAdapter(Context context, LinkedList<GroupListItem> treeItems) 
        {
        	_viewTreeItems = treeItems;
            
        	// Cache the LayoutInflate to avoid asking for a new one each time.
        	mInflator = LayoutInflater.from(context);
        }
        
        // The number of items in the list is determined by the number of tree items.
        public int getCount() 
        {
        	int retVal = 0; 
            
        	if(_viewTreeItems != null)
        	{
        		retVal = _viewTreeItems.size(); 
        	}
        	
        	return retVal; 
        }
        
        // Returning the index is sufficient to get at the data.
        public Object getItem(int position)
        {
        	// Returns the boxed position, not the row object.
        	return position;
        }
        
        // Use the list index as a unique id.
        public long getItemId(int position) 
        {
        	return position;
        }
        
        // Make a view to hold each row.
        public View getView(int position, View convertView, ViewGroup parent) 
        {
    	    // A ViewHolder keeps references to children views to avoid unneceessary calls to findViewById() on each row.
            ViewHolder holder;
            
            Log.i("Tree View holder", "Getting view for position:" + position); 
            
            // When convertView is not null, we can reuse it directly, there is no need to reinflate it. 
            // We only inflate a new View when the (null) condition is true.
            if (convertView == null) 
            {
                convertView = mInflator.inflate(R.layout.treelistviewitem, null);

                // Creates a ViewHolder and store references to the two children views
                // we want to bind data to.
                holder = new ViewHolder();
        
            	holder.OptionTitle = (TextView)convertView.findViewById(R.id.NodeName);
            	holder.ImageHolder = (ImageView)convertView.findViewById(R.id.ImageTreeLevel); 
            	
                convertView.setTag(holder);
            } 
            else 
            {
                // Get the ViewHolder back to get fast access to the TextViews.
                holder = (ViewHolder) convertView.getTag();
            }
            
            if(_viewTreeItems != null)
            {
	    		// Bind the data efficiently with the holder.
	        	holder.OptionTitle.setText(_viewTreeItems.get(position).groupText);
	        	// Only non-root rows show the icon; the root row clears one a recycled row kept.
	        	if(_viewTreeItems.get(position).groupId != 0)
	        	{
	        		holder.ImageHolder.setImageResource(R.drawable.icon_cat);
	        	} 
	        	else
	        	{
	        		holder.ImageHolder.setImageDrawable(null);
	        	}
	        	
	        	// Highlight current selection
	        	if((position == currentSelectedPosition) && (position > 0))
				{
	        		holder.OptionTitle.setBackgroundColor(Color.BLUE);
				}
				else
				{
					holder.OptionTitle.setBackgroundColor(Color.BLACK);
				}
				
				// 16 pixels per level. For example, level 2 gives 32 pixels before the icon.
				int workingWidth = _viewTreeItems.get(position).indentLevel * 16;
	        	holder.ImageHolder.setPadding(workingWidth, 0, 0, 0);
        	}
            return convertView;
        }
    }
    
}
