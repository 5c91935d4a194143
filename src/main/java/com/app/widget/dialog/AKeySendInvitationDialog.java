/*
 * Shows a frameless dialog with a grid of user thumbnails and one send button. newInstance packs
 * the user list, a source flag, a dating id and a label into the arguments. onCreateView reads
 * these back through initSendInvitationDialog, fills the grid through MyAdapter and decodes the
 * placeholder bitmap. Tapping the button hands the user list and dating id to the
 * OnCompleteListener and closes the dialog, and a touch outside the root's first child also closes
 * it. show and dismiss fall back to paths that tolerate state loss when a normal transaction
 * fails.
 */
package com.app.widget.dialog;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.constants.KeyConstants;
import com.app.model.Image;
import com.app.model.Label;
import com.app.model.UserBase;
import com.yy.util.image.VolleyUtil;
import com.yy.util.string.StringUtils;

import java.util.ArrayList;

public class AKeySendInvitationDialog extends DialogFragment implements View.OnClickListener {

    private MyAdapter adapter;
    /**
     * Replaced by the argument list in initSendInvitationDialog. The adapter holds this same list
     * object, so the users passed to onComplete are exactly the ones the grid shows.
     */
    private ArrayList<UserBase> userList = new ArrayList<>();
    private Label mLabel;
    private OnCompleteListener onCompleteListener;
    /**
     * Used both as the placeholder and as the error image for each cell. It is decoded in
     * onCreateView.
     */
    private Bitmap defaultBitmap;
    private String mDatingId;

    /**
     * 从约会出发送邀请
     */
    public static final String FROM_DATING_TAB = "1";

    /**
     * 从会员空间发送邀请
     */
    public static final String FROM_MEMBERSPACE = "2";

    /**
     * 从图片预览发送邀请
     */
    public static final String FROM_IMAGEPREVIEW = "3";

    /**
     * 约会推首页送邀请
     */
    public static final String FROM_EXITRECOMMEND = "4";

    /**
     * All four values go into the arguments Bundle, so they survive the fragment being recreated.
     * The list and label travel as Serializable.
     */
    public static AKeySendInvitationDialog newInstance(String flag, ArrayList<UserBase> users, String datingId, Label label) {
        AKeySendInvitationDialog dialog = new AKeySendInvitationDialog();
        Bundle bundle = new Bundle();
        bundle.putSerializable(KeyConstants.FLAG_A_KEY_SEND_INVITATION_LIST, users);
        bundle.putString(KeyConstants.FLAG_A_KEY_SEND_INVITATION_FLAG, flag);
        bundle.putString(KeyConstants.FLAG_A_KEY_SEND_INVITATION_DATING_ID, datingId);
        bundle.putSerializable(KeyConstants.KEY_REG_SELECTED_LABLE, label);

        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME//无边框
                , R.style.AgePickerTheme);


    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_akey_send_invitation_dialog, container, false);

        if (v != null) {

            initSendInvitationDialog(v);

            // 点击内容区域之外时关闭对话框
            v.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Touch coordinates are relative to the root, and so are the child's edges,
                    // which lets them be compared directly. Example: a child spanning 40..680
                    // horizontally and a tap at x = 20 dismisses the dialog.
                    if (v instanceof ViewGroup) {
                        View layoutView = ((ViewGroup) v).getChildAt(0);
                        if (layoutView != null) {
                            float y = event.getY();
                            float x = event.getX();
                            Rect rect = new Rect(layoutView.getLeft(), layoutView.getTop(), layoutView.getRight(), layoutView.getBottom());

                            if (!rect.contains((int) x, (int) y)) {
                                dismiss();
                            }

                            rect.setEmpty();
                        }
                    }
                    // Returning false leaves the touch unconsumed, so taps inside the content
                    // still reach the grid and the button.
                    return false;
                }
            });

        }

        defaultBitmap = BitmapFactory.decodeResource(
                getActivity().getResources(), R.drawable.user_icon_default);

        return v;
    }

    private void initSendInvitationDialog(View v) {

        userList = (ArrayList<UserBase>) getArguments().getSerializable(KeyConstants.FLAG_A_KEY_SEND_INVITATION_LIST);
        mDatingId = getArguments().getString(KeyConstants.FLAG_A_KEY_SEND_INVITATION_DATING_ID);
        mLabel = (Label) getArguments().getSerializable(KeyConstants.KEY_REG_SELECTED_LABLE);

        GridView gv_a_key_send_invitation = (GridView) v.findViewById(R.id.gv_a_key_send_invitation);
        Button bt_send_invitation = (Button) v.findViewById(R.id.bt_send_invitation);
        TextView tv_send_invitation_des = (TextView) v.findViewById(R.id.tv_send_invitation_des);
        // The description quotes the label's text from the arguments.
        tv_send_invitation_des.setText("机会来啦~Ta们也在寻找【" + mLabel.getText() + "】约会哟");

        adapter = new MyAdapter(userList);
        gv_a_key_send_invitation.setAdapter(adapter);

        // A transparent selector, so tapped cells show no highlight.
        gv_a_key_send_invitation.setSelector(new ColorDrawable(0));

        bt_send_invitation.setOnClickListener(this);
    }


    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.bt_send_invitation) {
            // The listener is called without a null check, so setOnCompleteListener must be called
            // before the button can be tapped.
            onCompleteListener.onComplete(userList, mDatingId);
            dismiss();
        }
    }

    public void setOnCompleteListener(OnCompleteListener onCompleteListener) {
        this.onCompleteListener = onCompleteListener;
    }

    public interface OnCompleteListener {
        public void onComplete(ArrayList<UserBase> arrayList, String datingId);
    }


    /**
     * 提示框消失
     */
    public void dismiss() {
        // dismissAllowingStateLoss avoids the exception raised after the host has saved its state.
        // The plain dismiss is the fallback.
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            e.printStackTrace();
            super.dismiss();
        }
    }


    public void show(FragmentManager manager, String tag) {
        try {
            // If the manager refuses the show, for example after its state is saved, the dialog is
            // added again with commitAllowingStateLoss instead.
            super.show(manager, tag);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        }
    }

    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Binds one thumbnail per user. The item id is just the position.
     */
    class MyAdapter extends BaseAdapter {

        private ArrayList<UserBase> arrayList = new ArrayList<>();

        public MyAdapter(ArrayList<UserBase> list) {
            arrayList = list;
        }

        /**
         * This only swaps the reference and does not notify the grid.
         */
        public void setData(ArrayList<UserBase> list) {
            arrayList = list;
        }

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            // A new cell is inflated and its ImageView cached in a ViewHolder. A recycled cell
            // reuses the holder from its tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_a_key_send_invitation, null);
                holder = new ViewHolder();
                holder.mImageView = (ImageView) convertView.findViewById(R.id.member_space_user_image);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            UserBase itemUser = arrayList.get(position);
            Image image = itemUser.getImage();

            String imageUrl;
            // A recycled cell starts again from the default image and takes no late image of its
            // last user, so a user without a photo does not show someone else's.
            holder.mImageView.setTag("");
            holder.mImageView.setImageBitmap(defaultBitmap);
            // A user with no Image, or with an empty thumbnail URL, keeps the default bitmap.
            // Otherwise the image is requested at the view's current size.
            if (image != null) {
                imageUrl = image.getThumbnailUrl();
                holder.mImageView.setTag(imageUrl);
                if (!StringUtils.isEmpty(imageUrl)) {
                    YYApplication.getInstance().getImageLoader().get(imageUrl,
                            VolleyUtil.getImageListener(holder.mImageView, defaultBitmap, defaultBitmap),
                            holder.mImageView.getWidth(), holder.mImageView.getHeight(), true);
                }
            }
            return convertView;
        }

    }

    /**
     * Caches the cell's ImageView so that recycled cells skip findViewById.
     */
    private class ViewHolder {
        ImageView mImageView;
    }


}
