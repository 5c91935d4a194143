/*
 * Second registration step: it shows the chosen recommended user's thumbnail and a prompt, and
 * fills a grid with dating labels from the application's dating config. Tapping a label writes its
 * id into the RegMsgReleaseRequest created in initData. It then starts
 * SelectDatingTimeAfterRegActivity with the request, the recommended user and the label, and
 * finishes. The request object starts on this screen, and later steps add the date and spending id
 * to it. The recommended user arrives from SelectGirlAfterRegActivity under the key
 * "recommendUser".
 */
package com.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.model.DatingCfg;
import com.app.model.Image;
import com.app.model.Label;
import com.app.model.RecommendUser;
import com.app.model.request.RegMsgReleaseRequest;
import com.app.ui.YYBaseActivity;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.image.VolleyUtil;
import com.yy.util.string.StringUtils;
import com.yy.widget.RecyclingImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册成功后,约会标签选择组件
 */
public class SelectDatingTypeAfterRegActivity extends YYBaseActivity {
	//拍照参考约会组件
    private RecyclingImageView img_member;
    //约会内容
    private TextView tv_message;
    //APP对象
    private YYApplication application;
    //约会标签集合
    private ArrayList<Label> labelsList = new ArrayList<Label>();
    //用于填充约会标签的adapter
    private DatingAdapter adapter;
    //注册成功后地址传递时候封装的对象
    private RegMsgReleaseRequest regMsgReleaseRequest;
    //注册成功后默认参考用户组件(用于页面展示)
    private RecommendUser mRecommendUser;

    /**
     * Target size for the thumbnail request, read from dimension resources in initView; both stay
     * 0 until then.
     */
    private int imageWidht = 0, imageHeight = 0;
    private Bitmap defaultBitmap = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dating_type_after_reg);
        // Fetched before initData, which reads the dating config through it.
        application = YYApplication.getInstance();
        setActionBar();
        initView();
        initData();
    }

    private void setActionBar() {
        ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.fg_action_bar_reg2);
        // Step counter in the title: second of four.
        actionBarFragment.setCenterName("2/4");
        actionBarFragment.setLeftBtnImage(R.drawable.btn_back_selector, new ActionBarFragment.IActionBarLeftOnClickListener() {
            @Override
            public void onClick(View view) {
            	// SelectGirlAfterRegActivity finished itself after starting this screen, so
            	// closing here does not return to the user grid.
            	SelectDatingTypeAfterRegActivity.this.finish();
            }
        });
    }
    
    public void initView() {
    	//注册成功后默认参考用户组件
        imageWidht = (int) this.getResources().getDimension(R.dimen.message_user_image_width);
        imageHeight = (int) this.getResources().getDimension(R.dimen.message_user_image_height);
        defaultBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.user_icon_default);
        tv_message = (TextView) this.findViewById(R.id.message_chat_content);
        img_member = (RecyclingImageView) this.findViewById(R.id.message_member_image);
        //隐藏消息发送时间组件
        this.findViewById(R.id.message_chat_send_time).setVisibility(View.INVISIBLE);
    }
    
    public void initData() {
    	//创建具体的数据对象
    	regMsgReleaseRequest = new RegMsgReleaseRequest();
    	//获取上一个页面的数据
    	mRecommendUser = (RecommendUser) this.getIntent().getSerializableExtra("recommendUser");
        setImage(mRecommendUser, img_member);
    	tv_message.setText("谢谢你选了我，接下来我们去哪儿？");
        //处理约会列表过程
        DatingCfg datingCfg = application.getConfigInfo().getDatingCfg();
        // If the config or its label list is null, the grid gets no adapter and no click listener,
        // leaving nothing to pick and no way forward.
        if(datingCfg != null){
        	labelsList = datingCfg.getListLabel();
        	if(labelsList!= null){
        		GridView gv = (GridView) this.findViewById(R.id.gv_dating_type);
                adapter = new DatingAdapter(labelsList);
                gv.setAdapter(adapter);
                gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // getItem returns the Label at the tapped position, the same index getView
                        // used to draw that cell.
                        Label info = (Label) parent.getAdapter().getItem(position);
                        //设置约会标签id
                        regMsgReleaseRequest.setLabelId(info.getId());
                        //跳转下一个约会选择界面
                        Intent intent = new Intent(mContext, SelectDatingTimeAfterRegActivity.class);
                        //传递注册信息地址包装类，拍照参考数据包装类，约会标签包装类对象
                        intent.putExtra("regMsgRelease", regMsgReleaseRequest);
                        intent.putExtra("recommendUser", mRecommendUser);
                        // The whole Label is forwarded under "regSelectLable", while only its id
                        // goes into the request.
                        intent.putExtra("regSelectLable", info);
                        startActivity(intent);
                        //关闭当前注册流程界面
                        SelectDatingTypeAfterRegActivity.this.finish();
                    }
                });
        	}
        }
    }
    
    /**
	 * 拍照参考填充图片
	 */
    private void setImage(RecommendUser mRecommendUser,ImageView img_member){
    	//拍照参考填充
        Image image = mRecommendUser.getUserBase().getImage();
        if (image != null) {
            String imageUrl = image.getThumbnailUrl();
            img_member.setTag(imageUrl);
            if (!StringUtils.isEmpty(imageUrl)) {
                YYApplication.getInstance().getImageLoader().get(imageUrl, VolleyUtil.getImageListener(img_member, defaultBitmap,
                        defaultBitmap), imageWidht, imageHeight, true);
            }
        }
    }
    
    /**
     * 具体填充约会标签集合数据
     */
    class DatingAdapter extends BaseAdapter {
        /**
         * Held by reference; setData swaps it without calling notifyDataSetChanged, so a caller of
         * setData must do that itself.
         */
        private List<Label> array;
        public DatingAdapter(List<Label> array){
        	this.array = array;
        }
        //替换填充的集合数据
        public void setData(List<Label> array) {
            this.array = array;
        }
        @Override
        public int getCount() {
            // The count reads the list directly; initData only builds the adapter after the list
            // passed its null check.
            return array.size();
        }
        @Override
        public Label getItem(int position) {
            return array.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Row ids are simply positions.
            return position;
        }
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // A fresh row is inflated on every call and the recycled view is not reused, so each
            // row shows only its own label's text.
            view = LayoutInflater.from(mContext).inflate(R.layout.reg_dating_type_item, null);
            TextView txt = (TextView) view.findViewById(R.id.id_publish_dating_item_text);
            Label itemData = array.get(position);
            txt.setText(itemData.getText());
            return view;
        }
    }
}
