/*
 * Lets the user pick a month, day and hour on three PickerViews, each preset to the current date
 * and time, and hands the choice to a listener as one string such as "03月05日14:00". The value
 * arrays are built in onActivityCreated before the pickers are configured, and each picker's
 * change listener keeps its latest label in a text field. OK fills in any label that was never
 * changed from the preset, appends the three labels to dateBuffer, notifies ItemSelectorListener
 * and dismisses. Closing any other way calls YuefenTimeDismissListener from onDismiss instead.
 */
package com.app.widget.dialog;

import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.app.R;
import com.app.widget.pickerView.PickerView;
import com.yy.util.LogUtils;
import com.yy.util.date.DateUtils;
import com.yy.util.string.StringUtils;

public class YuehuiTimeDialog extends DialogFragment {

    private ItemSelectorListener mItemSelectorListener;
    private YuefenTimeDismissListener mDismissListener;
    private PickerView monthPickerView;
    private PickerView dayPickerView;
    private PickerView hourPickerView;
    private String[] monthArr;
    private String[] dayArr;
    private String[] hourArr;
    /**
     * Positions of the current month, day and hour in the arrays, found while the arrays are
     * built. Each stays 0 when no entry matches.
     */
    private int monthIndex, dayIndex, hourIndex;
    private View rootView;
    /**
     * Set by the pickers' change listeners. Each stays null until its picker is moved, and OK then
     * takes the label from the preset index.
     */
    private String monthText, dayText, hourText;
    /**
     * Created in onActivityCreated and appended to on each OK without being cleared.
     */
    private StringBuffer dateBuffer;
    /**
     * Set only by OK and cleared again in onDismiss(), so that onDismiss() notifies
     * mDismissListener for every other way of closing (outside touch, back key).
     */
    private boolean dismissedByOk = false;

    public void setItemSelectorListener(ItemSelectorListener mItemSelectorListener) {
        this.mItemSelectorListener = mItemSelectorListener;
    }

    public interface ItemSelectorListener {
        /**
         * Receives the dialog's own buffer object rather than a string.
         */
        public void itemSelector(StringBuffer dateBuffer);
    }

    public void setYuefenTimeDismissListener(YuefenTimeDismissListener dismissListener) {
        this.mDismissListener = dismissListener;
    }

    public interface YuefenTimeDismissListener {
        public void updateTimeViewText();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AgePickerTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.yuehui_time_dialog_layout, null);
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (v instanceof ViewGroup) {
                    View layoutView = ((ViewGroup) v).getChildAt(0);
                    if (layoutView != null) {
                        float y = event.getY();
                        float x = event.getX();
                        Rect rect = new Rect(layoutView.getLeft(), layoutView.getTop(),
                                layoutView.getRight(), layoutView.getBottom());
                        if (!rect.contains((int) x, (int) y)) {
                            dismiss();
                        }
                        rect.setEmpty();
                    }
                }
                return false;
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The arrays must exist before the pickers below read their lengths and indexes.
        getMonthData();
        getDayData();
        getHourData();
        dateBuffer = new StringBuffer();
        monthPickerView = (PickerView) rootView.findViewById(R.id.number_picker_month);
        // Values 0 to length-1 map onto the displayed labels, so a picker value is an array index,
        // e.g. 0..11 for months.
        monthPickerView.setMaxValue(monthArr.length - 1);
        monthPickerView.setMinValue(0);
        monthPickerView.setDisplayedValues(monthArr);
        monthPickerView.setFocusable(true);
        monthPickerView.setFocusableInTouchMode(true);
        monthPickerView.setEditTextInput(false);
        monthPickerView.setValue(monthIndex);
        monthPickerView.setOnValueChangedListener(new PickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(PickerView picker, int oldVal, int newVal) {
                monthText = monthArr[newVal] + "月";
            }
        });

        dayPickerView = (PickerView) rootView.findViewById(R.id.number_picker_day);
        dayPickerView.setMaxValue(dayArr.length - 1);
        dayPickerView.setMinValue(0);
        dayPickerView.setDisplayedValues(dayArr);
        dayPickerView.setFocusable(true);
        dayPickerView.setFocusableInTouchMode(true);
        dayPickerView.setEditTextInput(false);
        dayPickerView.setValue(dayIndex);
        dayPickerView.setOnValueChangedListener(new PickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(PickerView picker, int oldVal, int newVal) {
                dayText = dayArr[newVal] + "日";
            }
        });

        hourPickerView = (PickerView) rootView.findViewById(R.id.number_picker_hour);
        hourPickerView.setMaxValue(hourArr.length - 1);
        hourPickerView.setMinValue(0);
        hourPickerView.setDisplayedValues(hourArr);
        hourPickerView.setFocusable(true);
        hourPickerView.setFocusableInTouchMode(true);
        hourPickerView.setEditTextInput(false);
        hourPickerView.setValue(hourIndex);
        hourPickerView.setOnValueChangedListener(new PickerView.OnValueChangeListener() {
            @Override
            public void onValueChange(PickerView picker, int oldVal, int newVal) {
                hourText = hourArr[newVal] + ":00";
            }
        });

        rootView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fills each label the user never moved from the preset index. For example, on 5
                // March at 14h with only the hour moved to 16, the buffer becomes "03月05日16:00".
                if (StringUtils.isEmpty(monthText)) {
                    monthText = monthArr[monthIndex] + "月";
                }

                if (StringUtils.isEmpty(dayText)) {
                    dayText = dayArr[dayIndex] + "日";
                }

                if (StringUtils.isEmpty(hourText)) {
                    hourText = hourArr[hourIndex] + ":00";
                }

                // Appended after whatever the buffer already holds; it is replaced only when
                // onActivityCreated creates a new one.
                dateBuffer.append(monthText);
                dateBuffer.append(dayText);
                dateBuffer.append(hourText);

                LogUtils.v("dateBuffer.toString() ===>>>>> " + dateBuffer.toString());

                if (mItemSelectorListener != null) {
                    mItemSelectorListener.itemSelector(dateBuffer);
                }
                // Must be set before dismiss() so onDismiss skips updateTimeViewText.
                dismissedByOk = true;
                dismiss();
            }
        });
    }

    /**
     * Builds "01" to "12", where entries before index 9 get a leading zero. Each entry is compared
     * with DateUtils.getNowDateFormat("MM"), and a match sets monthIndex, e.g. "03" gives index 2.
     * Skipped when the array already exists, so monthIndex then keeps its earlier value.
     */
    private void getMonthData() {
        if (monthArr == null || monthArr.length <= 0) {
            String[] arrs = new String[12];
            int monthTemp = 1;
            for (int i = 0; i < arrs.length; i++, monthTemp++) {
                if (i < 9) {
                    arrs[i] = "0" + monthTemp;
                } else {
                    arrs[i] = String.valueOf(monthTemp);
                }

                String nowDateFormat = DateUtils.getNowDateFormat("MM");
                if (nowDateFormat.equals(arrs[i])) {
                    monthIndex = i;
                }
            }
            monthArr = arrs;
        }
    }


    /**
     * Same scheme for days: 31 entries, "01" to "31", for every month, with dayIndex set from the
     * "dd" value.
     */
    private void getDayData() {
        if (dayArr == null || dayArr.length <= 0) {
            String[] arrs = new String[31];
            int dayTemp = 1;
            for (int i = 0; i < arrs.length; i++, dayTemp++) {
                if (i < 9) {
                    arrs[i] = "0" + dayTemp;
                } else {
                    arrs[i] = String.valueOf(dayTemp);
                }

                String nowDateFormat = DateUtils.getNowDateFormat("dd");
                if (nowDateFormat.equals(arrs[i])) {
                    dayIndex = i;
                }
            }
            dayArr = arrs;
        }
    }

    /**
     * Hours run from "00" to "23", so the zero prefix covers indexes 0 to 9, one more than for
     * months and days, which start at 1. hourIndex is set from "HH", e.g. "14" gives index 14.
     */
    private void getHourData() {
        if (hourArr == null || hourArr.length <= 0) {
            String[] arrs = new String[24];
            int hourTemp = 0;
            for (int i = 0; i < arrs.length; i++, hourTemp++) {
                if (i < 10) {
                    arrs[i] = "0" + hourTemp;
                } else {
                    arrs[i] = String.valueOf(hourTemp);
                }

                String nowDateFormat = DateUtils.getNowDateFormat("HH");
                if (nowDateFormat.equals(arrs[i])) {
                    hourIndex = i;
                }
            }
            hourArr = arrs;
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the arrays makes the get…Data methods rebuild them, with indexes for the
        // current time, when onActivityCreated runs again.
        super.onDestroy();
        if (monthArr != null) {
            monthArr = null;
        }

        if (dayArr != null) {
            dayArr = null;
        }

        if (hourArr != null) {
            hourArr = null;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {

        if (dismissedByOk) {
            // Cleared so the next showing of this instance notifies again.
            dismissedByOk = false;
            super.onDismiss(dialog);
        } else {
            // The listener is optional; without one, a close other than OK only dismisses.
            if (mDismissListener != null) {
                mDismissListener.updateTimeViewText();
            }
            super.onDismiss(dialog);
        }
    }
}
