/*
 * Third registration step: it shows the recommended user's thumbnail with a fixed question and
 * three time buttons. The tapped button's text is stored as the date on the release request, then
 * SelectDatingSpendingTypeActivity starts and this screen finishes. The release request,
 * recommended user and chosen label come in as Intent extras from the dating-type step and are
 * passed on under the same keys. onCreate runs setActionBar, initView and initData in that order
 * because initData fills views that initView looked up.
 */
package com.app.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.model.Image;
import com.app.model.Label;
import com.app.model.RecommendUser;
import com.app.model.request.RegMsgReleaseRequest;
import com.app.ui.YYBaseActivity;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.image.VolleyUtil;
import com.yy.util.string.StringUtils;
import com.yy.widget.RecyclingImageView;

/**
 * 注册成功后约会时间选择组件
 *
 */
public class SelectDatingTimeAfterRegActivity extends YYBaseActivity implements View.OnClickListener {
	//拍照参考约会组件
    private RecyclingImageView img_member;
    //约会内容
    private TextView tv_message;
    //约会时间选项按钮
    private Button btn_time1,btn_time2,btn_time3;
    
    //帮约模块数据
    private RecommendUser mRecommendUser;
    //注册成功后地址传递时候封装的对象(拷贝上个页面过来)
    private RegMsgReleaseRequest mRegMsgReleaseRequest;
    //筛选出的最终标签对象
    private Label label;
    
    //图片加载相关
    private int imageWidht = 0, imageHeight = 0;
    private Bitmap defaultBitmap = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dating_time_after_reg);
        setActionBar();
        initView();
        initData();
    }
    
    private void setActionBar() {
        ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.fg_action_bar_reg3);
        // Step counter in the title: third of four.
        actionBarFragment.setCenterName("3/4");
        actionBarFragment.setLeftBtnImage(R.drawable.btn_back_selector, new ActionBarFragment.IActionBarLeftOnClickListener() {
            @Override
            public void onClick(View view) {
                // The dating-type step finished itself after starting this one, so closing here
                // does not bring it back.
                SelectDatingTimeAfterRegActivity.this.finish();
            }
        });
    }
    
    public void initView() {
    	//注册成功后默认参考用户组件
        imageWidht = (int) this.getResources().getDimension(R.dimen.message_user_image_width);
        imageHeight = (int) this.getResources().getDimension(R.dimen.message_user_image_height);
        // Decoded once and handed to the image listener as both of its placeholder bitmaps.
        defaultBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.user_icon_default);
        tv_message = (TextView) this.findViewById(R.id.message_chat_content);
        img_member = (RecyclingImageView) this.findViewById(R.id.message_member_image);
        btn_time1 = (Button) this.findViewById(R.id.btn_time1);
        btn_time2 = (Button) this.findViewById(R.id.btn_time2);
        btn_time3 = (Button) this.findViewById(R.id.btn_time3);
        //设置监听
        btn_time1.setOnClickListener(this);
        btn_time2.setOnClickListener(this);
        btn_time3.setOnClickListener(this);
        //隐藏消息发送时间组件
        this.findViewById(R.id.message_chat_send_time).setVisibility(View.INVISIBLE);
    }
    
    public void initData() {
    	// setImage dereferences mRecommendUser directly, so the "recommendUser" extra read next
    	// must be present.
    	mRegMsgReleaseRequest = (RegMsgReleaseRequest)this.getIntent().getSerializableExtra("regMsgRelease");
    	mRecommendUser = (RecommendUser) this.getIntent().getSerializableExtra("recommendUser");
    	//拍照参考填充
        setImage(mRecommendUser, img_member);
        //提示语填充
    	tv_message.setText("我们什么时候去约会？");
    	// Only held so onClick can forward it; nothing on this screen reads the label's contents.
    	label = (Label)this.getIntent().getSerializableExtra("regSelectLable");
    }
    
    @Override
	public void onClick(View v) {
    	String date = "";
		if(v.getId() == R.id.btn_time1){
			// The stored date is the button's visible text, so changing a button's label changes
			// the value sent on.
			date =((Button) v).getText().toString();
		}else if(v.getId() == R.id.btn_time2){
			date = ((Button) v).getText().toString();
		}else if(v.getId() == R.id.btn_time3){
			date = ((Button) v).getText().toString();
		}
		//设置下约会时间标签
		mRegMsgReleaseRequest.setDate(date);
		//跳转到约会费用选择界面
		Intent intent = new Intent(this,SelectDatingSpendingTypeActivity.class);
		//传递拍照参考数据，注册信息地址包装类，约会标签包装类对象
		intent.putExtra("recommendUser", mRecommendUser);
		// Same keys as the incoming extras, so the spending step reads them exactly as this screen
		// did.
		intent.putExtra("regMsgRelease", mRegMsgReleaseRequest);
		intent.putExtra("regSelectLable", label);
		startActivity(intent);
		//关闭当前页面
		this.finish();
	}
    
    /**
	 * 拍照参考填充图片
	 */
    private void setImage(RecommendUser mRecommendUser,ImageView img_member){
    	//拍照参考填充
        Image image = mRecommendUser.getUserBase().getImage();
        // With no image the view keeps its layout content; with an empty URL only the tag changes
        // and nothing is requested.
        if (image != null) {
            String imageUrl = image.getThumbnailUrl();
            img_member.setTag(imageUrl);
            if (!StringUtils.isEmpty(imageUrl)) {
                YYApplication.getInstance().getImageLoader().get(imageUrl, VolleyUtil.getImageListener(img_member, defaultBitmap,
                        defaultBitmap), imageWidht, imageHeight, true);
            }
        }
    }
}
