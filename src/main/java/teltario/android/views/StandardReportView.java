/*
 * Shows a titled list of report items, each a label with its data, and offers actions on an item
 * from a long-press menu. onCreate reads a title and an information line from the Intent extras.
 * It then picks a no-data layout or the list layout by whether _reportItems has entries at that
 * point. EfficientAdapter fills the rows from that same list. A short click highlights a row, and
 * a long press builds a menu whose choice onContextItemSelected applies to ReportItemData.
 */
package teltario.android.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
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

import java.util.LinkedList;

import teltario.android.R;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.labtechobjects.StandardReportItem;
import teltario.android.utility.SuperActivity;

public class StandardReportView extends SuperActivity
{
    /**
     * Must already hold the items when onCreate runs; the adapter keeps a reference to this same
     * list.
     */
    protected LinkedList<StandardReportItem> _reportItems = new LinkedList<StandardReportItem>();
    /**
     * -1 means no row is selected. A short click sets it, and a long press sets it to the pressed
     * row before that row's menu is built.
     */
    private int currentSelectedPosition = -1;
    private View _currentSelectedView = null;
    private ListView li = null;

    private AdapterView.OnItemClickListener listener = null;

    /**
     * Matched against the chosen menu item's title in onContextItemSelected, so these strings are
     * both the shown labels and the keys that pick the action.
     */
    private final String MENU_OPTION_COPY_TEXT = "Copy Text";
    private final String MENU_OPTION_EMAIL = "Email";
    private final String MENU_OPTION_CALL = "Call";
    private final String MENU_OPTION_FIND_ADDRESS = "Find Address";

    private View.OnCreateContextMenuListener _contextMenuClickListener = new View.OnCreateContextMenuListener()
    {
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
        {
            // The position comes from the long-pressed row, so the menu and its action use that
            // row even if a short click highlighted another.
            currentSelectedPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
            if (currentSelectedPosition != -1)
            {
                menu.setHeaderTitle(_reportItems.get(currentSelectedPosition).ReportItemLabel);
                // Copy Text is offered for every item; at most one more action is added by type,
                // and other types get only Copy Text.
                menu.add(MENU_OPTION_COPY_TEXT);
                // 1: address, 2: phone number, 3: e-mail address
                switch (_reportItems.get(currentSelectedPosition).ReportItemType)
                {
                    case StandardReportItem.REPORT_ITEM_TYPE_ADDRESS:
                        menu.add(MENU_OPTION_FIND_ADDRESS);
                        break;
                    case StandardReportItem.REPORT_ITEM_TYPE_PHONE:
                        menu.add(MENU_OPTION_CALL);
                        break;
                    case StandardReportItem.REPORT_ITEM_TYPE_EMAIL:
                        menu.add(MENU_OPTION_EMAIL);
                        break;
                }
            }

        }
    };






    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        // getExtras() must not be null here; getString returns null for a missing key, which the
        // checks below allow.
        String reportTitle = extras.getString("ReportTitle");

        if (reportTitle != null && reportTitle.length() > 0)
            this.setTitle(reportTitle);

        String informationText = extras.getString("ReportInformation");

        // Checked once, so items added after onCreate do not switch an empty screen to the list
        // layout.
        if (_reportItems.size() == 0)
        {
        	this.setContentView(R.layout.no_data_view);
        	TextView nDataTxt = (TextView)findViewById(R.id.no_data_txt);
        	// A missing extra gives "No data Found"; "Contacts" gives "No Contacts Found".
        	if (informationText == null)
    			informationText = "data";
        	nDataTxt.setText("No " + informationText + " Found");
        }
        else
        {
	        this.setContentView(R.layout.standardreportview);
	
	        TextView ri = (TextView) findViewById(R.id.ReportInformation);
	        if (ri != null)
	        {
	
	            // Keeps the layout's own text when the extra is missing or empty.
	            if (informationText != null && informationText.length() > 0)
	                ri.setText(informationText);
	        }
	
	        li = (ListView) findViewById(R.id.ReportListView);
	        li.setAdapter(new StandardReportView.EfficientAdapter(this, _reportItems));
	        
	        ColorDrawable divColor = new ColorDrawable(android.graphics.Color.DKGRAY);
	        li.setDivider(divColor);
	        li.setDividerHeight(2);

	        li.setOnItemClickListener(_listviewClickListener);
	        li.setLongClickable(true);
	        li.setOnCreateContextMenuListener(_contextMenuClickListener);
        }
    }


    protected AdapterView.OnItemClickListener _listviewClickListener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> parent, View v, int position, long id)
        {

            // The previous row returns to the standard background only if it is a different view;
            // clicking the same row again just re-applies the highlight.
            if (_currentSelectedView != v && _currentSelectedView != null)
            {
                _currentSelectedView.setBackgroundColor(TeltaRioSystem.PreferenceStandardReportItemBgColor);
            }
            _currentSelectedView = v;
            _currentSelectedView.setBackgroundColor(TeltaRioSystem.PreferenceStandardReportItemSelectColor);
            OnItemClick(position);
        }
    };



    /**
     * Called after the row is highlighted; subclasses can override it, and this version only
     * records the position.
     */
    protected void OnItemClick(int position)
    {
        currentSelectedPosition = position;
    }



    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // With no selected row, or a title matching none of the options, false is returned so
        // other handlers may take the item.
        boolean handled = false;

        if (currentSelectedPosition != -1)
        {
            String menuText = item.getTitle().toString();

            if (menuText.equals(MENU_OPTION_COPY_TEXT))
            {
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(_reportItems.get(currentSelectedPosition).ReportItemData);
                handled = true;
            }

            else if (menuText.equals(MENU_OPTION_EMAIL))
            {
                try
                {
                    final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    // The item data becomes the single recipient. A failure to start is printed
                    // but still counted as handled.
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
                            new String[]
                            { _reportItems.get(currentSelectedPosition).ReportItemData });
                    startActivity(Intent.createChooser(emailIntent, "Send mail..."));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                handled = true;
            }

            else if (menuText.equals(MENU_OPTION_CALL))
            {
                try
                {
                    // ACTION_CALL places the call directly instead of opening the dialer. A
                    // failure, such as a SecurityException when the call permission is missing, is
                    // printed and still reported as handled.
                    startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + _reportItems.get(currentSelectedPosition).ReportItemData)));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                handled = true;
            }

            else if (menuText.equals(MENU_OPTION_FIND_ADDRESS))
            {
                try
                {
                    // The data is encoded into a geo query centred on 0,0, so "a b" becomes
                    // geo:0,0?q=a%20b and the map app searches for it.
                    startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(_reportItems.get(currentSelectedPosition).ReportItemData))));
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                handled = true;
            }
        }
        return handled;
    }






    /**
     * Static, so it holds no link to the activity; it binds rows from whatever list it is given,
     * which onCreate passes as _reportItems.
     */
    public static class EfficientAdapter extends BaseAdapter
    {
        private LinkedList<StandardReportItem> _viewReportItems = null;
        private LayoutInflater mInflator;

        public EfficientAdapter(Context context, LinkedList<StandardReportItem> viewReportItems)
        {
            _viewReportItems = viewReportItems;
            mInflator = LayoutInflater.from(context);
        }

        public int getCount()
        {
            return (_viewReportItems == null) ? 0 : _viewReportItems.size();
        }

        public Object getItem(int position)
        {
            // Returns the position itself, not the report item.
            return position;
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            final ViewHolder holder;

            // Inflates a row only when no recycled view is offered; the ViewHolder in the view's
            // tag keeps the three child lookups, so reused rows skip findViewById.
            if (convertView == null)
            {
                convertView = mInflator.inflate(R.layout.standardreportviewlistitem, null);
                holder = new ViewHolder();
                holder.OptionTitle = (TextView) convertView.findViewById(R.id.OptionLabel);
                holder.OptionSubTitle = (TextView) convertView.findViewById(R.id.OptionData);
                holder.ImageHolder = (ImageView) convertView.findViewById(R.id.ImagePerformableAction);

                convertView.setTag(holder);
            }
            else
            {
                holder = (ViewHolder) convertView.getTag();
            }

            if (_viewReportItems != null)
            {
                holder.OptionTitle.setText(_viewReportItems.get(position).ReportItemLabel);
                holder.OptionSubTitle.setText(_viewReportItems.get(position).ReportItemData);

                // Only the three actionable types get an icon, matching the actions the context
                // menu offers.
                switch (_viewReportItems.get(position).ReportItemType)
                {
                    case StandardReportItem.REPORT_ITEM_TYPE_ADDRESS:
                        holder.ImageHolder.setImageResource(R.drawable.search);
                        break;
                    case StandardReportItem.REPORT_ITEM_TYPE_PHONE:
                        holder.ImageHolder.setImageResource(R.drawable.phone);
                        break;
                    case StandardReportItem.REPORT_ITEM_TYPE_EMAIL:
                        holder.ImageHolder.setImageResource(R.drawable.email);
                        break;

                }
            }
            
            // Every bind resets the background, so a highlighted row that scrolls away and is
            // reused comes back unhighlighted.
            convertView.setBackgroundColor(TeltaRioSystem.PreferenceStandardReportItemBgColor);
            return convertView;
        }
    }
}
