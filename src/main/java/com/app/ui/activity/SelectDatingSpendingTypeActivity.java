/*
 * Last of four registration steps: it shows the recommended user's thumbnail beside a fixed
 * question and offers three cost-sharing buttons. Tapping a button writes that button's tag into
 * the release request as the spending id, starts RegPublishDatingActivity and finishes this
 * screen. The recommended user, the release request and the chosen label arrive as Intent extras
 * from the time step. They leave under the same three keys, so the publishing screen receives
 * everything gathered in the earlier steps.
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
 * 约会费用(全包、我请客、AA制)类型选择
 *
 */
public class SelectDatingSpendingTypeActivity extends YYBaseActivity implements View.OnClickListener {
	//拍照参考约会组件
    private RecyclingImageView img_member;
    //约会内容
    private TextView tv_message;
    //全包AA
    private Button btn_spending1,btn_spending2,btn_spending3;
    
    //帮约模块数据
    private RecommendUser mRecommendUser;
    //注册成功后地址传递时候封装的对象(拷贝上个页面过来)
    private RegMsgReleaseRequest mRegMsgReleaseRequest;
    //筛选出的最终标签对象
    private Label label;
    
    //图片加载相关
    private int imageWidht = 0, imageHeight = 0;
    /**
     * Decoded once in initView, then passed as both placeholder bitmaps to the image listener in
     * setImage.
     */
    private Bitmap defaultBitmap = null;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_dating_spending_type);
        // The action bar fragment is found by id, so it must come from the layout inflated on the
        // line above; initData then relies on the views and sizes that initView fills in.
        setActionBar();
        initView();
        initData();
    }
    
    private void setActionBar() {
        ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.fg_action_bar_reg4);
        // Step counter in the title: this screen is the fourth of four.
        actionBarFragment.setCenterName("4/4");
        actionBarFragment.setLeftBtnImage(R.drawable.btn_back_selector, new ActionBarFragment.IActionBarLeftOnClickListener() {
            @Override
            public void onClick(View view) {
            	// The time step finished itself after starting this screen, so closing here does
            	// not reopen it.
            	SelectDatingSpendingTypeActivity.this.finish();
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
        btn_spending1 = (Button) this.findViewById(R.id.btn_spending1);//全包
        btn_spending2 = (Button) this.findViewById(R.id.btn_spending2);//我请客
        btn_spending3 = (Button) this.findViewById(R.id.btn_spending3);//AA
        //设置监听
        btn_spending1.setOnClickListener(this);
        btn_spending2.setOnClickListener(this);
        btn_spending3.setOnClickListener(this);
        //隐藏消息发送时间组件
        this.findViewById(R.id.message_chat_send_time).setVisibility(View.INVISIBLE);
    }
    
    public void initData() {
    	//获取上一个页面的数据
    	label = (Label)this.getIntent().getSerializableExtra("regSelectLable");
    	mRegMsgReleaseRequest = (RegMsgReleaseRequest)this.getIntent().getSerializableExtra("regMsgRelease");
    	mRecommendUser = (RecommendUser) this.getIntent().getSerializableExtra("recommendUser");
    	//拍照参考填充
        setImage(mRecommendUser, img_member);
        //提示语填充
    	tv_message.setText("你觉得约会费用应该怎么分担？");
    }
    
    /**
	 * 拍照参考填充图片
	 */
    private void setImage(RecommendUser mRecommendUser,ImageView img_member){
    	//拍照参考填充
        Image image = mRecommendUser.getUserBase().getImage();
        // With no image, the view keeps what the layout gives it. With an empty URL, only the tag
        // is set and no request is made.
        if (image != null) {
            String imageUrl = image.getThumbnailUrl();
            // The tag is set to the URL before the request, even when that URL is empty.
            img_member.setTag(imageUrl);
            if (!StringUtils.isEmpty(imageUrl)) {
                YYApplication.getInstance().getImageLoader().get(imageUrl, VolleyUtil.getImageListener(img_member, defaultBitmap,
                        defaultBitmap), imageWidht, imageHeight, true);
            }
        }
    }
    
    @Override
	public void onClick(View v) {
    	// Stays empty only if some other view reaches this listener; initView registers it on the
    	// three spending buttons alone.
    	String spendingId = "";
		if(v.getId() == R.id.btn_spending1){//全包
			// The id comes from the button's tag, not its label, so each of the three buttons
			// needs a tag for toString to succeed.
			spendingId =((Button) v).getTag().toString();
		}else if(v.getId() == R.id.btn_spending2){//我请客
			spendingId = ((Button) v).getTag().toString();
		}else if(v.getId() == R.id.btn_spending3){//AA
			spendingId = ((Button) v).getTag().toString();
		}
		//设置下约会费用标签
		mRegMsgReleaseRequest.setSpendingId(spendingId);
		//跳转到发布界面组件
		Intent intent = new Intent(this,RegPublishDatingActivity.class);
		//传递拍照参考数据，注册信息地址包装类，约会标签包装类对象
		intent.putExtra("recommendUser", mRecommendUser);
		// These are the keys the earlier steps used, so the next screen reads a request that now
		// also carries the spending id.
		intent.putExtra("regMsgRelease", mRegMsgReleaseRequest);
		intent.putExtra("regSelectLable", label);
		startActivity(intent);
		//关闭当前页面
		finish();
	}
}
