package com.jalsatix.gulidaka.system.teacher.personalCenter;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import com.jalsatix.gulidaka.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialog with a date picker, a cancel and an OK button. The buttons only report to the listener;
 * closing the dialog is left to the caller, which may keep it open when the date is refused.
 */
public class BirthdayPickerFragment extends DialogFragment {

    private Date mSelectedDate;
    private OnDatePickerClickListener mOnDatePickerClickListener;
    private DatePicker mDatePicker;

    public interface OnDatePickerClickListener {
        void onCancelClick();

        void onAcceptClick(Date date);
    }

    public BirthdayPickerFragment() {
    }

    /**
     * The date the picker starts at; today when none is set.
     */
    public void setSelectedDate(Date date) {
        mSelectedDate = date;
    }

    /**
     * May be set after show(), since the listener is only looked up when a button is clicked.
     */
    public void setOnDatePickerClickListener(OnDatePickerClickListener listener) {
        mOnDatePickerClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestWindowFeature only takes effect before the dialog's content is set. That happens
        // after onCreateView returns, so this is still in time.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = inflater.inflate(R.layout.fragment_birthday_picker, container, false);
        mDatePicker = (DatePicker) view.findViewById(R.id.dp_birthday);
        Button bt_cancel = (Button) view.findViewById(R.id.bt_date_cancel);
        Button bt_accept = (Button) view.findViewById(R.id.bt_date_accept);

        Calendar calendar = Calendar.getInstance();
        if (mSelectedDate != null) {
            calendar.setTime(mSelectedDate);
        }
        // Calendar.MONTH and DatePicker months are both zero-based, so no offset is applied.
        mDatePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the click is ignored and the dialog stays open.
                if (mOnDatePickerClickListener != null) {
                    mOnDatePickerClickListener.onCancelClick();
                }
            }
        });
        bt_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnDatePickerClickListener != null) {
                    mOnDatePickerClickListener.onAcceptClick(getPickedDate());
                }
            }
        });
        return view;
    }

    /**
     * The picked day at midnight, local time.
     */
    private Date getPickedDate() {
        // clearFocus commits a value still being typed into the picker fields, so the getters
        // below match what is on screen.
        mDatePicker.clearFocus();
        Calendar calendar = Calendar.getInstance();
        // Without clear(), the current hour, minute and millisecond from getInstance would stay in
        // the result.
        calendar.clear();
        calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth());
        return calendar.getTime();
    }
}
