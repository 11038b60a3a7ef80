/*
 * Binds a list of CalendarEntity day cells to the grid of one month, reusing each cell's TextView
 * through a ViewHolder stored in the view tag. Each cell gets one of four styles chosen by the
 * isEnable and hasRecords pair. Only enabled cells get the clickable background. getItem returns
 * the entity id only for enabled days and null otherwise, and CalendarFragment's click listener
 * uses that to ignore disabled days.
 */
package presentation.gui.archive.record_selection.calendar;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.nortetia.R;
import com.nortetia.devsupport.tools.ToolsView;
import com.nortetia.domain.entities.archive.CalendarEntity;

import java.util.ArrayList;

import presentation.gui._root.NortetiaApp;

public class CalendarAdapter extends BaseAdapter {


    private ArrayList<CalendarEntity> itemCalendars;

    public CalendarAdapter(ArrayList<CalendarEntity> itemCalendars) {
        this.itemCalendars = itemCalendars;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final CalendarEntity data = itemCalendars.get(position);
        final ViewHolder holder;

        // A new cell is inflated and its TextView cached only when the grid offers no recycled
        // view; otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_calendar, parent, false);
            holder = new ViewHolder();
            holder.item = convertView.findViewById(R.id.item_calendar_day);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.item.setText(data.getText());

        // Recycled cells keep earlier colors, so each branch sets both the text and the background
        // color; together the four branches cover every isEnable and hasRecords pair.
        if (!data.isEnable() && data.hasRecords()) {
            holder.item.setTextColor(ContextCompat.getColor(NortetiaApp.getAppContext(),
                    R.color.color_blue_1));

            holder.item.setBackgroundColor(ContextCompat.getColor(NortetiaApp.getAppContext(),
                    R.color.color_white));

        } else if (!data.isEnable() && !data.hasRecords()) {
            holder.item.setTextColor(ContextCompat.getColor(NortetiaApp.getAppContext(),
                    R.color.color_grey_3));

            holder.item.setBackgroundColor(ContextCompat.getColor(NortetiaApp.getAppContext(),
                    R.color.color_white));

        } else if (data.isEnable() && data.hasRecords()) {
            holder.item.setTextColor(ContextCompat.getColor(NortetiaApp.getAppContext(),
                    R.color.color_white));

            holder.item.setBackgroundColor(ContextCompat.getColor(NortetiaApp.getAppContext(),
                    R.color.color_blue_1));

            ToolsView.setClickableBackground(holder.item);

        } else if (data.isEnable() && !data.hasRecords()) {
            holder.item.setTextColor(ContextCompat.getColor(NortetiaApp.getAppContext(),
                    R.color.color_blue_2));

            holder.item.setBackgroundColor(ContextCompat.getColor(NortetiaApp.getAppContext(),
                    R.color.color_grey_2));

            ToolsView.setClickableBackground(holder.item);
        }


        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // The returned id is read as the yearMonthDay string by CalendarFragment; null marks a day
        // that cannot be clicked.
        return itemCalendars.get(position).isEnable() ? itemCalendars.get(position).getId() : null;
    }

    @Override
    public int getCount() {
        return itemCalendars.size();
    }

    @Override
    public long getItemId(int position) {
        // Cells have no stable ids, so the position serves as the id.
        return position;
    }

    private class ViewHolder {
        TextView item;
    }
}
