/*
 * Shows the schedule legend: one row for each record type the model supports, plus a notice text
 * whose link reports taps through the callback from setCallback. The instance is retained, so the
 * callback and the model can arrive before or after the view is built. onCreateView applies any
 * model already received.
 */
package presentation.gui.schedule;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.nortetia.R;
import com.nortetia.devsupport.callbacks.Callback;
import com.nortetia.devsupport.tools.ToolsView;

import java.util.List;

import presentation.model.ScheduleModel;

public class SettingsScheduleLegendFragment extends Fragment {

    private LinearLayout recordMotionDetect;
    private LinearLayout recordPermanent;
    private LinearLayout recordByPressing;

    private Callback onNotifLinkClicked;
    private ScheduleModel scheduleModel;

    public void setCallback(Callback onNotifLinkClicked) {
        this.onNotifLinkClicked = onNotifLinkClicked;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_schedule_legend, container, false);

        recordMotionDetect = view.findViewById(R.id.schedule_legend_record_motion_detect_container);
        recordPermanent = view.findViewById(R.id.schedule_legend_record_permanent_container);
        recordByPressing = view.findViewById(R.id.schedule_legend_record_by_pressing_container);
        TextView textView = view.findViewById(R.id.schedule_legend_notif_disabled_text_view);
        // ToolsView gets the text, the « and » markers and a color. The lambda reads
        // onNotifLinkClicked only when the link is tapped, so a callback set later is still used.
        ToolsView.toClickableLink(textView,
                getString(R.string.schedule_legend_notif_disabled),
                "«",
                "»",
                R.color.color_blue_1,
                () -> onNotifLinkClicked.callback());
        if (scheduleModel != null) showSupportRecordTypes(scheduleModel);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        onNotifLinkClicked = null;

        // With these cleared, a later showSupportRecordTypes call only stores the model and
        // touches no views.
        recordMotionDetect = null;
        recordPermanent = null;
        recordByPressing = null;
    }

    /**
     * Before onCreateView the model is only kept, and onCreateView shows it. Unsupported types
     * are set to GONE rather than merely hidden, so they take no space.
     */
    public void showSupportRecordTypes(ScheduleModel scheduleModel) {
        this.scheduleModel = scheduleModel;
        // The three rows are bound together in onCreateView and cleared together in onDestroy, so
        // checking one of them covers all three.
        if (recordMotionDetect == null) return;
         List<ScheduleModel.RecordType> recordTypes = scheduleModel.getRecordTypes();

        // Each row's visibility is recomputed on every call, so a model with fewer types hides
        // rows that were shown earlier.
        recordMotionDetect.setVisibility(recordTypes.contains(ScheduleModel.RecordType.MOTIONDETECTION) ? View.VISIBLE : View.GONE);
        recordPermanent.setVisibility(recordTypes.contains(ScheduleModel.RecordType.CONSTANT) ? View.VISIBLE : View.GONE);
        recordByPressing.setVisibility(recordTypes.contains(ScheduleModel.RecordType.CALLING) ? View.VISIBLE : View.GONE);
    }
}
