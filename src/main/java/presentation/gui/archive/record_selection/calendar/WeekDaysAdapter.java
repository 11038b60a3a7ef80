/*
 * Fills the weekday header row of a month page from a list of names. The last name is drawn in red
 * and the one before it in blue, and the rest in grey, all on the same grey background; with seven
 * names these are positions 6 and 5. A clickable background is added only after
 * setClickable(true), which returns the adapter for chaining.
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

import java.util.ArrayList;

import presentation.gui._root.NortetiaApp;

public class WeekDaysAdapter extends BaseAdapter {


    private ArrayList<String> weekDays;
    private boolean isClickable;

    public WeekDaysAdapter(ArrayList<String> weekDays) {
        this.weekDays = weekDays;
    }


    @Override
    public int getCount() {
        return weekDays.size();
    }

    @Override
    public Object getItem(int position) {
        // The header cells carry no data, so the position serves as the item.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // There is no holder, so the TextView is looked up again on every bind.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.calendar_week_days, parent, false);
        }
        TextView tvDayName = convertView.findViewById(R.id.item_week_days_name);
        tvDayName.setText(weekDays.get(position));
        // Colors are chosen by distance from the end of the list, so they follow the last two
        // names whatever the list's length.
        if (position == getCount() - 1) {
            tvDayName.setTextColor(ContextCompat.getColor(NortetiaApp.getAppContext(), R.color.color_red_1));
            tvDayName.setBackgroundColor(ContextCompat.getColor(NortetiaApp.getAppContext(), R.color.color_grey_2));
        } else if (position == getCount() - 2) {
            tvDayName.setTextColor(ContextCompat.getColor(NortetiaApp.getAppContext(), R.color.color_blue_1));
            tvDayName.setBackgroundColor(ContextCompat.getColor(NortetiaApp.getAppContext(), R.color.color_grey_2));
        } else {
            tvDayName.setTextColor(ContextCompat.getColor(NortetiaApp.getAppContext(), R.color.color_grey_1));
            tvDayName.setBackgroundColor(ContextCompat.getColor(NortetiaApp.getAppContext(), R.color.color_grey_2));
        }
        // Only applied when enabled through setClickable; CalendarFragment does not enable it.
        if (isClickable) {
            ToolsView.setClickableBackground(tvDayName);
        }

        return convertView;
    }

    /**
     * Must be called before the grid binds its cells, since getView reads the flag.
     */
    public WeekDaysAdapter setClickable(boolean clickable) {
        isClickable = clickable;
        return this;
    }
}
