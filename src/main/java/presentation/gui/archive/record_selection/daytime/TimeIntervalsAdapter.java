/*
 * Binds a list of TimeIntervalEntity objects to grid cells. Each cell is a single TextView whose
 * text or background shows that interval's value. getView reuses recycled cells through a
 * ViewHolder kept in the view tag. getItem returns the entity's id rather than the entity itself;
 * TimeIntervalsFragment's click listener reads that id back through getItemAtPosition and casts it
 * to String.
 */
package presentation.gui.archive.record_selection.daytime;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nortetia.R;
import com.nortetia.devsupport.tools.ToolsView;
import com.nortetia.domain.entities.archive.TimeIntervalEntity;

import java.util.ArrayList;

public class TimeIntervalsAdapter extends BaseAdapter {


    private ArrayList<TimeIntervalEntity> items;

    public TimeIntervalsAdapter(ArrayList<TimeIntervalEntity> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // The grid's item-click handler receives this id through getItemAtPosition, so this must
        // return the value the click callback expects, not the entity.
        return items.get(i).getId();
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so the adapter offers no distinct ids.
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        TimeIntervalEntity item = items.get(i);
        ViewHolder viewHolder;
        // A new cell is inflated only when no recycled view is supplied. The ViewHolder is stored
        // as the tag, so findViewById runs once per cell instead of on every bind.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout
                    .item_time_intervals, viewGroup, false);
            viewHolder = new ViewHolder();
            viewHolder.item = view.findViewById(R.id.item_time_interval_name);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        // Type 1 cells show their value as text on the empty background. Every other cell hides
        // its text and picks a background from its value. If the value is "true", motionDetection
        // 1 gives the detection drawable, 3 gives the by-pressing drawable, and any other number
        // gives the permanent drawable. Any value other than "true" gives the empty-record
        // drawable.
        if (item.getType() == 1) {
            viewHolder.item.setBackgroundResource(R.drawable.cell_record_none);
            viewHolder.item.setText(item.getValue());
        } else {
            // The text must be cleared explicitly because a recycled view may still carry a type 1
            // cell's text.
            viewHolder.item.setText("");
            if (item.getValue().equals("true")) {
                if (item.getMotionDetection() == 1) {
                    viewHolder.item.setBackgroundResource(R.drawable.cell_record_detection);
                } else if (item.getMotionDetection() == 3) {
                    viewHolder.item.setBackgroundResource(R.drawable.bg_cell_record_by_pressing);
                } else {
                    viewHolder.item.setBackgroundResource(R.drawable.cell_record_permanent);
                }
                // Only cells with a recording get the clickable background.
                ToolsView.setClickableBackground(viewHolder.item);
            } else {
                viewHolder.item.setBackgroundResource(R.drawable.cell_record_none);
            }
        }
        return view;
    }

    private class ViewHolder {
        TextView item;
    }
}
