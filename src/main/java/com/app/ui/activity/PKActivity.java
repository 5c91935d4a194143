/*
 * Shows recommended members two at a time in side-by-side rounds and lets the viewer greet one of
 * them to move on. The member list comes from the application's recommend list: init derives the
 * round counters from its size, and doNext binds the next pair and then decrements the counters,
 * finishing the activity once no rounds remain. Tapping either side sends a say-hello request for
 * that member's id and calls doNext. The action-bar refresh fetches PK data, whose onSuccess
 * replaces the shared list, resets the counters and binds a new pair. On destroy the activity may
 * open a service screen or a one-time recommend web page for the current user.
 */
package com.app.ui.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.R;
import com.app.YYApplication;
import com.app.api.RequestApiData;
import com.app.model.Image;
import com.app.model.OtherCfg;
import com.app.model.User;
import com.app.model.UserBase;
import com.app.model.request.SayHelloRequest;
import com.app.model.response.GetConfigInfoResponse;
import com.app.model.response.GetPkDataResponse;
import com.app.model.response.SayHelloResponse;
import com.app.ui.YYBaseActivity;
import com.app.util.Tools;
import com.wbtech.ums.UmsAgent;
import com.yy.ui.fragment.ActionBarFragment;
import com.yy.util.LogUtils;
import com.yy.util.image.VolleyUtil;
import com.yy.util.net.NewHttpResponeCallBack;
import com.yy.util.string.StringUtils;
import com.yy.widget.LoadingDialog;

import java.util.ArrayList;
import java.util.Random;

public class PKActivity extends YYBaseActivity implements View.OnClickListener, NewHttpResponeCallBack {

    private RelativeLayout                   userLayout1, userSayHello1, userLayout2, userSayHello2;
	private ImageView                        userImg1, userImg2, pk_vs_iv;
	private TextView                         userName1, userInfo1, userName2, userInfo2, titleTv;
	/**
	 * Rounds still to show; doNext finishes the screen when it reaches zero, and setPKBg picks the
	 * vs image from it.
	 */
	private int                              pageNum = 0;
	/**
	 * Size of the list that pair positions are counted against; set from the list size in init and
	 * on a non-empty refresh.
	 */
	private int                              totalNum = 0;
	/**
	 * Counts down together with pageNum from size / 2; a round's left member is at totalNum -
	 * index * 2 and the right one sits just after it.
	 */
	private int                              index = 0;
	private ArrayList<UserBase>              listMembers = null;
	/**
	 * Placeholder portrait decoded once in init, shown while images load or after they fail, and
	 * recycled in onDestroy.
	 */
	private Bitmap                           defaultBitmap = null;
    private RelativeLayout                   leftLayout, rightLayout;
    private ArrayList<String>                titleList;
    
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pk_layout);

		ActionBarFragment actionBarFragment = (ActionBarFragment) getSupportFragmentManager().findFragmentById(R.id.action_bar_fragment);
        actionBarFragment.setTitleName(R.string.str_pk_bar_title);
        // The refresh button reloads PK data with this activity as the callback, so the result
        // arrives in onSuccess and replaces the current list.
        actionBarFragment.setRightBtnImage(R.drawable.btn_refresh_selector, new ActionBarFragment.IActionBarRightBtnOnClickListener() {
            
            @Override
            public void onClick(View v) {
                UmsAgent.onCBtn(mContext, "btnRefresh");
                RequestApiData.getInstance().getPkData(GetPkDataResponse.class, PKActivity.this);
            }
        });
        
        // initTitle must run before init, because init calls doNext, which picks a random entry
        // from titleList.
        initTitle();
		init();
		
    }
	
    public void onBackPressed() {
        super.onBackPressed();

    }
    
    
    private void initTitle(){
        titleTv = (TextView)findViewById(R.id.pk_title_tv);
        
        titleList = new ArrayList<String>();
        titleList.add(getResources().getString(R.string.str_pk_title_0));
        titleList.add(getResources().getString(R.string.str_pk_title_1));
        titleList.add(getResources().getString(R.string.str_pk_title_2));
        titleList.add(getResources().getString(R.string.str_pk_title_3));
        titleList.add(getResources().getString(R.string.str_pk_title_4));
        titleList.add(getResources().getString(R.string.str_pk_title_5));
        titleList.add(getResources().getString(R.string.str_pk_title_6));
        titleList.add(getResources().getString(R.string.str_pk_title_7));
    }
    
    private void getRandomTitle(){
        
        Random random = new Random();
        // Picks one of the eight titles loaded by initTitle; nextInt returns 0 to size - 1.
        int randomIndex = random.nextInt(titleList.size());
        
        titleTv.setText(titleList.get(randomIndex));
    }

	private void init() {
	    
	    pk_vs_iv = (ImageView)findViewById(R.id.pk_vs_iv);
	    
	    leftLayout = (RelativeLayout)findViewById(R.id.pk_user_left_layout);
		userLayout1 = (RelativeLayout) findViewById(R.id.pk_user_layout_1);
		userImg1 = (ImageView) findViewById(R.id.pk_user_img_1);
		userName1 = (TextView) findViewById(R.id.pk_user_name_1);
		userInfo1 = (TextView) findViewById(R.id.pk_user_info_1);
		userSayHello1 = (RelativeLayout) findViewById(R.id.pk_sayhello_1);
		
		rightLayout = (RelativeLayout)findViewById(R.id.pk_user_right_layout);
		userLayout2 = (RelativeLayout) findViewById(R.id.pk_user_layout_2);
		userImg2 = (ImageView) findViewById(R.id.pk_user_img_2);
		userName2 = (TextView) findViewById(R.id.pk_user_name_2);
		userInfo2 = (TextView) findViewById(R.id.pk_user_info_2);
		userSayHello2 = (RelativeLayout) findViewById(R.id.pk_sayhello_2);
		
	    YYApplication app = YYApplication.getInstance();
        listMembers = app.getListRecommendMember();
        // With a null or empty list pageNum stays 0, so the doNext call below finishes the
        // activity at once. For size 7, pageNum and index become 3, giving three rounds and
        // leaving one member unshown.
        if(listMembers != null){
            int size = listMembers.size();
            if(size > 0){
                pageNum = size / 2;
                totalNum = size;
                index = pageNum;
            }
        }
		
		defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.pk_portrait_default);
		doNext();
	}
	
	
	private void doNext(){
		
		// Reached after the last round or when no list was loaded; the activity closes instead of
		// binding a pair.
		if(pageNum <= 0){
			finish();
		}else{
		    
		    getRandomTitle();
		    
			// Uses pageNum before the decrement at the end of this method, so the first of five
			// rounds gets pk_vs_one and the last gets pk_vs_five.
			setPKBg(pageNum);
			
			
			String ageFormat = getString(R.string.str_age_unit_format);
			
			if(LogUtils.DEBUG){
            	LogUtils.e("doNext 绑定用户1数据 totalNum "+ totalNum + ", pageNum " + pageNum + ", index " +index +
            			", totalNum - index * 2 = "+ (totalNum - index * 2));
            }
			
			// Walks the list front to back: with totalNum 10, index 5 gives positions 0 and 1,
			// then index 4 gives 2 and 3. With an odd size of 7 and index 3 the pairs are 1/2, 3/4
			// and 5/6, so position 0 is skipped.
			UserBase leftUser = getMember(totalNum - index * 2);
			if(leftUser != null){
				//左边
				if(userImg1 == null){
					userImg1 = (ImageView)findViewById(R.id.pk_user_img_1);
				}
				bindImageView(userImg1, leftUser.getImage());
				
				if(userName1 == null){
					userName1 = (TextView)findViewById(R.id.pk_user_name_1);
				}
				
				String nickName = leftUser.getNickName();
				userName1.setText(nickName);
				
				if(userInfo1 == null){
					userInfo1 = (TextView)findViewById(R.id.pk_user_info_1);
				}
				String city = "";
				if(leftUser.getArea() != null){
					city = leftUser.getArea().getProvinceName();
				}
				
				// The info line is the age in the str_age_unit_format pattern, then Tools'
				// height-or-income text for the member's gender, then the province name, or an
				// empty string when the member has no area.
				String heightAndIncomeInfo = Tools.convertHeightOrIncome(leftUser.getGender(), leftUser.getHeight(), leftUser.getIncome());
				userInfo1.setText(String.format(ageFormat, leftUser.getAge()) + " " + heightAndIncomeInfo + " " + city);
				
				if(userSayHello1 == null){
					userSayHello1 = (RelativeLayout)findViewById(R.id.pk_sayhello_1);					
				}
				
				// The member id stored in the tag is what onClick reads to greet that member; the
				// tag and click listener are set only when a member was bound.
				leftLayout.setTag(leftUser.getId());
				leftLayout.setOnClickListener(this);
			}
			
			if(LogUtils.DEBUG){
                LogUtils.e("doNext 绑定用户2数据 totalNum "+ totalNum + ", pageNum " + pageNum + ", index " +index+
                        ", totalNum - index * 2 + 1 = "+ (totalNum - index * 2 + 1));
            }
			
			UserBase rightUser = getMember(totalNum - index * 2 + 1);
			if(rightUser != null){
				//右边
				if(userImg2 == null){
					userImg2 = (ImageView)findViewById(R.id.pk_user_img_2);
				}
				bindImageView(userImg2, rightUser.getImage());
				
				if(userName2 == null){
					userName2 = (TextView)findViewById(R.id.pk_user_name_2);
				}
				String nickName = rightUser.getNickName();
				userName2.setText(nickName);
				
				
				if(userInfo2 == null){
					userInfo2 = (TextView)findViewById(R.id.pk_user_info_2);
				}
				String city = "";
				if(rightUser.getArea() != null){
					city =  rightUser.getArea().getProvinceName();
				}
				String heightAndIncomeInfo = Tools.convertHeightOrIncome(rightUser.getGender(), rightUser.getHeight(), rightUser.getIncome());
				userInfo2.setText(String.format(ageFormat, rightUser.getAge()) + " " + heightAndIncomeInfo + " " + city);
				
				rightLayout.setTag(rightUser.getId());
				rightLayout.setOnClickListener(this);
			}
			
			// Both counters drop together, so the next call binds the following pair.
			pageNum -=1;
			index -= 1;
		}
	}
	
	private void setPKBg(int pageNum){
      // Only rounds 1 to 5 change the background; for a larger pageNum the image keeps whatever it
      // already had.
      switch(pageNum){
      case 1:
          pk_vs_iv.setBackgroundResource(R.drawable.pk_vs_five);
          break;
      case 2:
          pk_vs_iv.setBackgroundResource(R.drawable.pk_vs_four);
          break;
      case 3:
          pk_vs_iv.setBackgroundResource(R.drawable.pk_vs_three);
          break;
      case 4:
          pk_vs_iv.setBackgroundResource(R.drawable.pk_vs_two);
          break;
      case 5:
          pk_vs_iv.setBackgroundResource(R.drawable.pk_vs_one);
          break;
      }
  }

	private void bindImageView(final ImageView imageView, Image image) {
		// The placeholder goes on first and the URL is kept in the view's tag before any load
		// starts; with no image or an empty thumbnail URL the placeholder stays.
		imageView.setImageBitmap(defaultBitmap);
		if (image != null) {
			final String imageUrl = image.getThumbnailUrl();
			imageView.setTag(imageUrl);
			if (!StringUtils.isEmpty(imageUrl)) {
			    imageView.post(new Runnable() { // 布局完成后再取宽高加载图片
                      @Override
                    public void run() {
                          if(LogUtils.DEBUG){
                              LogUtils.e("image width "+ imageView.getWidth() +", height "+ imageView.getHeight() +", imageUrl "+ imageUrl);
                          }
                          
                          // Requests the thumbnail at the view's measured size, with defaultBitmap
                          // shown both while loading and on error.
                          YYApplication.getInstance().getImageLoader()
                          .get(imageUrl, VolleyUtil.getImageListener(imageView, defaultBitmap, defaultBitmap), imageView.getWidth(),imageView.getHeight());
                    }
                });
			}
		}
	}

	private UserBase getMember(int index ) {
		UserBase userBase = null;

		if (listMembers == null) {
		    YYApplication app = YYApplication.getInstance();
            listMembers = app.getListRecommendMember();
		}

		// Positions at or past the list size yield null, and doNext then leaves that side as it
		// was.
		if (listMembers != null && index < listMembers.size()) {
			userBase = listMembers.get(index);
		}

		return userBase;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The images are cleared from the views before the shared placeholder bitmap is recycled,
		// so no view is left drawing a recycled bitmap.
		if (userImg1 != null) {
			userImg1.setImageDrawable(null);
		}
		if (userImg2 != null) {
			userImg2.setImageDrawable(null);
		}
		if(defaultBitmap != null){
			if(!defaultBitmap.isRecycled()){
				defaultBitmap.recycle();
			}
			defaultBitmap = null;
		}
		
		YYApplication app = YYApplication.getInstance();
		if(app != null){
			User user = app.getCurrentUser();
			// Only for a current user whose gender value is 1: the service screen opens when
			// getIsShowService is 1; otherwise a non-empty recommend URL from the config opens in
			// a web view.
			if(user != null && user.getGender() == 1){
				if(app.getIsShowService() == 1){
					Intent intent = new Intent(PKActivity.this, RedNServiceActivity.class);
					startActivity(intent);
				}else{
					GetConfigInfoResponse config = app.getConfigInfo();
		            if (config != null) {
		                OtherCfg otherCfg = config.getOtherCfg();
		                if(otherCfg != null){
		                	String url = otherCfg.getRecommendUrl();
		                	if(!StringUtils.isEmpty(url)){
		                		showWebViewActivity(url, "");
		                		// Clearing the URL on the application's config object keeps later
		                		// closes of this screen from opening the same page again.
		                		otherCfg.setRecommendUrl(null);
		                	}
		                }
		            }
				}
			}
		}
	}

	@Override
    public void onClick(View v) {
		Object obj = v.getTag();
		// Only the two side layouts carry a String tag, set in doNext; the request greets that
		// member, and doNext then shows the next pair or finishes.
		if (obj instanceof String) {
			String userId = (String) obj;
			RequestApiData.getInstance().sayHello(
                    new SayHelloRequest(userId, 5), SayHelloResponse.class, PKActivity.this);
			UmsAgent.onCBtn(mContext, "nextBtn");
			doNext();
		}
	}

	@Override
	public void onResponeStart(String apiName) {
        // The loading dialog is shown only for the PK data request, but the back-cancel hook is
        // attached to whatever loading dialog exists.
        if ("/recommend/getPkData".equals(apiName)) {
            showLoadingDialog("正在刷新数据...");
        }
		LoadingDialog loadingDialog = getLoadingDialog();
		if (loadingDialog != null) {
			loadingDialog.setOnBackCancelListener(new LoadingDialog.IOnBackCancelListener() {
				@Override
				public void onBackCancel(DialogInterface dialog) {
					// Backing out of the dialog removes the pending task for this api.
					RequestApiData.getInstance().removeAsyncTask(PKActivity.this, apiName);
				}
			});
		}
	}

	@Override
	public void onLoading(String apiName, long count, long current) {
	}

	@Override
	public void onSuccess(String apiName, Object object) {
	    if ("/recommend/getPkData".equals(apiName)) {
	        if(object instanceof GetPkDataResponse){
	            GetPkDataResponse getPkDataResponse = (GetPkDataResponse)object;
	            YYApplication app = YYApplication.getInstance();
	            
	            app.setListRecommendMember(getPkDataResponse.getListUser());
	            
	            listMembers = app.getListRecommendMember();
	            // The fresh list adds one round on top of whatever remained, but never more rounds
	            // than it has pairs, so an empty list ends the screen. index and totalNum restart from
	            // the new list size; an empty list leaves them unchanged.
	            pageNum++;
	            
                int size = listMembers.size();
                if(size > 0){
                    index = size / 2;
                    totalNum = size;
                }
                // For example, one remaining round and a new list of 6 give pageNum min(2, 3) = 2,
                // index 3 and totalNum 6, so the next rounds use positions 0/1 and then 2/3.
                pageNum = Math.min(pageNum, size / 2);
	            
	            if(LogUtils.DEBUG){
	                LogUtils.e("doNext 刷新数据 listMembers size "+ listMembers.size()+", pageNum " + pageNum + ", index " +index);
	            }
	            doNext();
	        }
	    }
	    
	    // Runs for every api, so the dialog closes and the task is dropped after say-hello
	    // responses too.
	    dismissLoadingDialog();
	    RequestApiData.getInstance().removeAsyncTask(PKActivity.this, apiName);
	}

    @Override
    public void onFailure(String apiName, Throwable error, int errorNo, String strMsg) {
        // A failure only closes the dialog and drops the task; the shown pair and the counters
        // stay as they were.
        dismissLoadingDialog();
        RequestApiData.getInstance().removeAsyncTask(PKActivity.this, apiName);
    }

}
