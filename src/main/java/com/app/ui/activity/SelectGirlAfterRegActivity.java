/*
 * First registration step: it requests a list of recommended users, shows them in a three-column
 * grid of square photos, and lets the user mark one before moving on to
 * SelectDatingTypeAfterRegActivity. initData fires the request with this activity as callback.
 * onResponeStart shows a loading dialog, onSuccess replaces the list and adapter and hides the
 * refresh button, and onFailure shows the error message. The item click handler keeps the
 * selection flags, records the tapped user in finalSelectedUser and enables the next button, whose
 * handler passes that user on through doNext.
 */
package com.app.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.model.Image;
import com.app.model.RecommendUser;
import com.app.model.response.RegMaleRecommendResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.Tools;
import com.app.util.cache.YYPreferences;
import com.app.widget.CustomizedGridView;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.image.VolleyUtil;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.util.string.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册成功后给引导用户指定一个用户的界面(选择女生组件)
 *
 */
public class SelectGirlAfterRegActivity extends YYBaseActivity implements NewHttpResponeCallBack {
    //actionbar支持库
    private ActionBarFragment actionBarFragment;
    //上下文
    private Context mContext;
    //下一步按钮
    private Button btn_next_step;
    
    
    //集合填充相关
    private CustomizedGridView gv_recommend_girls;
    /**
     * Starts empty so the click handler has a list before any response; onSuccess replaces it with
     * the response's list, which RecommendAdapter tolerates being null.
     */
    private ArrayList<RecommendUser> mRecommendUsers = new ArrayList<RecommendUser>();
    /**
     * Rebuilt on each successful response and null until the first one.
     */
    private RecommendAdapter adapter;
    //GridView属性
    private int gridViewItemWidth = 0;
    //最终选择用户
    private RecommendUser finalSelectedUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_girl_after_reg);
        mContext = this;
        setActionBar();
        // Runs before any response because getView sizes every photo from gridViewItemWidth. That
        // width is the screen width minus two side margins and two gaps, divided by three. For
        // example, a 1080 px screen with 30 px margins and 15 px spacing gives (1080 - (60 + 30))
        // / 3 = 330 px.
        initGridViewItemWidth();
        initView();
        initData();
    }
    
    /**
     * 设置actionbar
     */
    private void setActionBar() {
        // Kept in a field so onSuccess can hide the refresh button later.
        actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.fg_action_bar_reg1);
        //设置标题
        actionBarFragment.setCenterName("1/4");
        //设置返回
        actionBarFragment.setLeftBtnImage(R.drawable.btn_back_selector, new ActionBarFragment.IActionBarLeftOnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭activity即为后退一步
                SelectGirlAfterRegActivity.this.finish();
            }
        });
        //设置刷新
        actionBarFragment.setRightBtnImage(R.drawable.btn_refresh_selector, new ActionBarFragment.IActionBarRightBtnOnClickListener() {
            // Refresh just repeats the request; onSuccess hides it, so it is reachable only until
            // a load succeeds.
            @Override
            public void onClick(View view) {
            	//点击右上角即刷新数据
                initData();
            }
        });
    }
    
    /**
     * 初始化GirdView，用于填充数据的item属性
     */
    public void initGridViewItemWidth() {
    	//默认GirdView左右边距
        int margin = (int)mContext.getResources().getDimension(R.dimen.reg_rec_gv_margin_lr);
        //间距
        int spacing = (int)mContext.getResources().getDimension(R.dimen.reg_rec_gv_hv_spacing);
        //得到每一个GirdView的item宽度
        gridViewItemWidth = (YYPreferences.getInstance().getScreenWidth()-(margin * 2 + spacing * 2)) / 3;
    }

    /**
     * Sets the next button to its disabled look, makes it non-clickable, and wires the grid
     * handler that enables it later.
     */
    private void initView() {
    	//下一步按钮
        btn_next_step = (Button) this.findViewById(R.id.btn_next_step);
        //默认没有选择任何数据的情况下下一步按钮不可点击
        btn_next_step.setClickable(false);
        // Background and clickability change together here and again in the item handler, so the
        // look matches whether a tap will act.
        btn_next_step.setBackgroundResource(R.drawable.reg_btn_next_unable);
        btn_next_step.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Reads the field at click time, so it forwards whichever user was tapped last.
            	doNext(finalSelectedUser);
            }
        });
        //推荐用户GirdView组件
        gv_recommend_girls = (CustomizedGridView) this.findViewById(R.id.gv_recommend_girls);
        //设置监听,当用户点选别人的时候需要恢复默认状态的GridView
        gv_recommend_girls.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
            	//用户选择某个item的时候将此条数据设置为选中状态
                mRecommendUsers.get(position).selected = true;
                finalSelectedUser = mRecommendUsers.get(position);
                //找到之前选中的条目,将其重置为非选中状态
                for (int i = 0; i < mRecommendUsers.size(); i++) {
                    // The tapped item is skipped, and the loop stops at the first other flagged
                    // item, which suffices while at most one was flagged before the tap. For
                    // example, with item 2 flagged, tapping 4 sets 4, passes 0 and 1, clears 2 and
                    // breaks.
                    if (position != i) {
                    	//逐一寻找之前选中的
                        if (mRecommendUsers.get(i).selected) {
                            mRecommendUsers.get(i).selected = false;
                            break;
                        }
                    }
                }
                //刷新数据
                adapter.notifyDataSetChanged();
                //选中item后下一步按钮可点击
                btn_next_step.setClickable(true);
                // The button becomes clickable only here, after finalSelectedUser has been set on
                // the line above.
                btn_next_step.setBackgroundResource(R.drawable.btn_reg_next_selector);
            }
        });
    }

    public void initData() {
    	//请求男类型推荐用户组件
        RequestApiData.getInstance().regMaleRecommend(RegMaleRecommendResponse.class, this);
    }

    /**
     * 下一步,带着相应数据跳转到选择约会类型组件
     */
    public void doNext(RecommendUser finalSelectedUser) {
        // Returns without navigating when no user has been chosen yet.
        if (finalSelectedUser == null) {
            return;
        }
        // Only the recommended user is passed; the release request is created in the next screen.
        Intent intent = new Intent(this, SelectDatingTypeAfterRegActivity.class);
        intent.putExtra("recommendUser", finalSelectedUser);
        startActivity(intent);
        // Finishing here means closing the next screen does not return to this grid.
        this.finish();
    }

    @Override
    public void onResponeStart(String apiName) {
        // The dialog is shown only for this API, while onSuccess and onFailure dismiss it for any
        // API name.
        if ("/recommend/regMaleRecommend".equals(apiName)) {
            this.showLoadingDialog("正在加载数据...");
        }
    }

    @Override
    public void onLoading(String apiName, long total, long loaded) {

    }

    @Override
    public void onSuccess(String apiName, Object object) {
        if ("/recommend/regMaleRecommend".equals(apiName)) {
            // A result of any other type is ignored, but the dialog is still dismissed below.
            if (object instanceof RegMaleRecommendResponse) {
                RegMaleRecommendResponse regMaleRecommend = (RegMaleRecommendResponse) object;
                //初始化集合数据
                mRecommendUsers = regMaleRecommend.getListUser();
                //初始化RecommendAdapter类的数据适配集合
                adapter = new RecommendAdapter(mRecommendUsers, this);
                //设置适配器
                gv_recommend_girls.setAdapter(adapter);
                //隐藏右侧按钮
                actionBarFragment.setRightBtnVisible(View.INVISIBLE);
            }
        }
        this.dismissLoadingDialog();
    }

    @Override
    public void onFailure(String apiName, Throwable error, int errno, String strMsg) {
        this.dismissLoadingDialog();
        // strMsg is shown as given. The list and adapter keep their earlier state, and the refresh
        // button stays visible unless an earlier request succeeded.
        Tools.showToast(strMsg);
    }

    /**
     * 用于更好的内部获取GirdView内部组件
     */
    class ViewHolder {
        /**
         * Views looked up once per inflated cell and reached again through the cell's tag.
         */
        public TextView lable;
        public ImageView image;
        public ImageView img_select;
    }

    /**
     * 填充推荐用户集合数据
     */
    class RecommendAdapter extends BaseAdapter {
        private List<RecommendUser> users;
        private LayoutInflater inflater;
        /**
         * Decoded once per adapter, meaning once per successful response, and shared by every cell
         * as its placeholder.
         */
        Bitmap defaultBitmap = null;
        /**
         * Requested image width and height, separate from the on-screen size set from
         * gridViewItemWidth.
         */
        int imageWH = 0;

        //参数为集合对象和Context上下文
        public RecommendAdapter(ArrayList<RecommendUser> users, Context context) {
            this.users = users;
            this.defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.reg_recommend_user_default);
            this.imageWH = (int) context.getResources().getDimension(R.dimen.personal_msg_item_image_wh);
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Null-safe count, so a response without a user list shows an empty grid.
            return users != null ? users.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return users.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as row ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Only new cells are inflated and searched; recycled cells reuse the holder stored in
            // their tag.
            if (convertView == null) {
            	//找到相应的控件
                convertView = inflater.inflate(R.layout.reg_recommend_user_item, null);
                viewHolder = new ViewHolder();
                viewHolder.lable = (TextView) convertView.findViewById(R.id.tv_lable);
                viewHolder.image = (ImageView) convertView.findViewById(R.id.image);
                viewHolder.img_select = (ImageView) convertView.findViewById(R.id.img_select);
                //缓存ViewHolder
                convertView.setTag(viewHolder);
            } else {
            	//复用已创建的ViewHolder
                viewHolder = (ViewHolder) convertView.getTag();
            }
            //填充标签内容,组装图片
            viewHolder.lable.setText(users.get(position).getLabel());
            ImageView imageView = viewHolder.image;
            // The cast requires the photo to sit in a RelativeLayout in reg_recommend_user_item.
            // Width and height both get the computed column width, so every photo is square.
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            imageParams.width = gridViewItemWidth;
            imageParams.height = gridViewItemWidth;
            imageView.setLayoutParams(imageParams);
            //加载用户图片
            Image image = users.get(position).getUserBase().getImage();
            // The default shows first, so a recycled cell whose new user has no image or an empty
            // URL does not keep the previous user's photo. The URL goes into the tag before the
            // empty check, so such a cell loses the old tag and loads nothing.
            viewHolder.image.setImageBitmap(defaultBitmap);
            if (image != null) {
                String imageUrl = image.getThumbnailUrl();
                viewHolder.image.setTag(imageUrl);
                if (!StringUtils.isEmpty(imageUrl)) {
                    YYApplication.getInstance().getImageLoader().get(imageUrl, VolleyUtil.getImageListener(viewHolder.image, defaultBitmap,
                            defaultBitmap), imageWH, imageWH, true, 6f);
                }
            }
            //填充完用户数据之后判断,当前用户是否是我们之前选中的,如果选中做高亮处理
            if (users.get(position).selected) {
                viewHolder.img_select.setVisibility(View.VISIBLE);
            } else {
                viewHolder.img_select.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }
}
