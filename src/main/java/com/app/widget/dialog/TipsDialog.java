/*
 * Shows a frameless tip dialog whose text is the come_cross_tips string with a time range filled
 * in; its OK button closes it. The range comes from the argument set by newInstance and falls back
 * to "22~23" when that argument or the whole bundle is missing.
 */
package com.app.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.app.R;
import com.app.constants.KeyConstants;
import com.yy.util.string.StringUtils;

public class TipsDialog extends DialogFragment {

    /**
     * Default range, kept when no range is passed. An empty string that is passed in still
     * replaces it, since only null is checked before the text is built.
     */
    private String mTime = "22~23";

    public static TipsDialog newInstance(String time) {

        TipsDialog tipsDialog = new TipsDialog();
        Bundle bundle = new Bundle();
        bundle.putString(KeyConstants.KEY_COME_CROSS_TIPS_FLAG, time);
        tipsDialog.setArguments(bundle);
        return tipsDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.AgePickerTheme);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tips_dialog,container,false);

        if (getArguments() != null ) {
            if (getArguments().getString(KeyConstants.KEY_COME_CROSS_TIPS_FLAG) != null){
                mTime = getArguments().getString(KeyConstants.KEY_COME_CROSS_TIPS_FLAG);
            }
        }

        Button btn_ok = (Button) view.findViewById(R.id.btn_ok);

        String infoFormat =  getResources().getString(R.string.come_cross_tips);
        // The format needs one string placeholder. With the default and a format such as "open
        // %s", the text reads "open 22~23".
        String info = String.format(infoFormat,mTime);

        TextView tipsText = (TextView) view.findViewById(R.id.receiving_letter_treasure_dialog_0);

        tipsText.setText(info);

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });


        if (getArguments() != null) {
            if (!StringUtils.isEmpty(getArguments().getString(KeyConstants.KEY_COME_CROSS_TIPS_FLAG))) {
                mTime = getArguments().getString(KeyConstants.KEY_COME_CROSS_TIPS_FLAG);
            }
        }

        return view;
    }
}
