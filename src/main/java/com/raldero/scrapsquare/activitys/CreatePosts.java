/*
 * Drives a screen for composing a post: text capped at 500 characters, one classification chosen
 * from a single-select chip group, any set of tags from a toggle chip group, and pictures added
 * through a pick, crop and compress chain. onResume reads the classification and tag lists from
 * the launching intent and builds the chip rows once. Each chip's view tag holds its loop index,
 * which matches its position in the bean list and in the source list. A picture goes from
 * onActivityResult through beginCrop and handleCrop to BitmapCompressor; the compressed path comes
 * back as message 402 on mhandler, is appended to add_pic_data, and the grid is rebuilt.
 * Submitting gathers the selected ids and posts text and image files in one multipart request, and
 * a success reply sends message 10 to close the screen.
 */
package com.raldero.scrapsquare.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.raldero.scrapsquare.BaseActivity;
import com.raldero.scrapsquare.R;
import com.raldero.scrapsquare.adapter.GridViewAdapter;
import com.raldero.scrapsquare.bean.PostsClassition;
import com.raldero.scrapsquare.bean.TextViewBean;
import com.raldero.scrapsquare.bean.User;
import com.raldero.scrapsquare.crop.Crop;
import com.raldero.scrapsquare.utils.BitmapCompressor;
import com.raldero.scrapsquare.utils.DensityUtils;
import com.raldero.scrapsquare.utils.FileTools;
import com.raldero.scrapsquare.utils.MyGridView;
import com.raldero.scrapsquare.utils.ScreenUtils;
import com.raldero.scrapsquare.utils.SelectHeadTools;
import com.raldero.scrapsquare.utils.SharedPreferenceUtils;
import com.raldero.scrapsquare.utils.UrlHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

//帖子发布界面
@ContentView(value = R.layout.create_posts)
public class CreatePosts extends BaseActivity {
	private static final String TAG = CreatePosts.class.getSimpleName();
	//gridview中添加图片按钮的显示图
	private String default_pic = "";

	/**
	 * City name shown on the right title button, re-read from preferences on every resume so a
	 * city picked in CityActivity shows up on return.
	 */
	private String address = "";

	private GridViewAdapter gridAdapter;

	private int screen_width = 0;

	private int pic_wid_hei = 0;

	private List<ImageView> all_pic_data = new ArrayList<ImageView>();

	private List<LinearLayout> all_pic_linelayout_data = new ArrayList<LinearLayout>();
	
	private ImageLoader imageLoader;

	private DisplayImageOptions options;

	private int tag = 0;

	@ViewInject(R.id.pic_gridview)
	private MyGridView pic_gridview;

	@ViewInject(R.id.title_bar_left_menu)
	private ImageView title_bar_left_menu;

	@ViewInject(R.id.title_bar_right_menu)
	private TextView title_bar_right_menu;

	@ViewInject(R.id.classifition_layout)
	private LinearLayout classifition_layout;

	@ViewInject(R.id.classifition_layout_hori_1)
	private LinearLayout classifition_layout_hori_1;

	@ViewInject(R.id.classifition_layout_hori_2)
	private LinearLayout classifition_layout_hori_2;

	@ViewInject(R.id.classifition_layout_hori_3)
	private LinearLayout classifition_layout_hori_3;
	
	@ViewInject(R.id.posts_pic_layout_1)
    private LinearLayout posts_pic_layout_1;

	@ViewInject(R.id.tag_layout)
	private LinearLayout tag_layout;
	
	@ViewInject(R.id.tag_layout_hori_1)
	private LinearLayout tag_layout_hori_1;
	
	@ViewInject(R.id.tag_layout_hori_2)
	private LinearLayout tag_layout_hori_2;
	
	@ViewInject(R.id.submit_posts)
	private TextView submit_posts;
	
	/**
	 * Id passed in by the launcher as "TopicID" and sent unchanged as the topicId field; it
	 * differs from topic_ID, which is the chosen classification.
	 */
	private String topicID = "";
	
	@ViewInject(R.id.pbbar)
	private ProgressBar pbbar;
	
	/**
	 * Rebuilt on each submit, so tag ids from an earlier attempt never carry over.
	 */
	private StringBuilder sb;
	
	/**
	 * Stays empty when no cached user row exists, and is then sent as an empty userId.
	 */
	private String userID = "";
	
	private User user;
	
	private DbManager dbManager;
	
	private String city_Name = "";
	
	/**
	 * Caps the content at 500 characters: when the trimmed text is longer, the raw text is cut to
	 * its first 500 characters and the cursor is moved to the end. For example, pasting 520
	 * characters leaves 500 and shows the toast. The setText call fires this watcher again, but
	 * the cut text is at most 500 long, so it stops there.
	 */
	private TextWatcher mTextWatcher = new TextWatcher() {
		
		
		/** * 文本改变之后的回调方法 */
		@Override
		public void afterTextChanged(Editable s) {
			String key = s.toString().trim();
			if (key != null && !key.equals("")) {
				int count=key.length();
				if (count>500) {
					posts_content.setText(posts_content.getText().toString().substring(0, 500));
					Editable editable = posts_content.getText();
					int new_len = posts_content.getText().toString().length();
					Selection.setSelection(editable, new_len);
					Toast.makeText(getApplicationContext(), "亲！最多输入500个字", Toast.LENGTH_SHORT).show();
				}
			}


		}

		/** * 文本编辑之前执行的回调方法 */
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		/** * 输入文本的时候总是回调这个方法 */
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

	};

	@ViewInject(R.id.posts_content)
	private EditText posts_content;

	/**
	 * Classifications from the "CLASSITION" extra; index i here matches index i in
	 * topic_text_data, which is how the chosen id is found at submit time.
	 */
	private List<PostsClassition.QuestionClassition> classition_Datas;

	private List<PostsClassition.PostsTag> tag_mDatas;

	/**
	 * One bean per classification chip, in the same order as classition_Datas; at most one has its
	 * click flag set.
	 */
	private List<TextViewBean> topic_text_data = new ArrayList<TextViewBean>();

	/**
	 * Measured width of the first tag row plus 80 px, kept from the last createTag pass.
	 */
	private int layout_width = 0;
	
	/**
	 * One bean per tag chip, in tag_mDatas order; any number may be selected.
	 */
	private List<TextViewBean> tag_data = new ArrayList<TextViewBean>();

	/**
	 * Whether the grid ends with the add-picture cell; cleared when the add cell is tapped at
	 * position 8 so the next rebuild leaves it out.
	 */
	private boolean last_pic = true;

	private static final int REQUEST_CODE_CAPTURE_CAMEIA = 1458;// 调取系统照相机请求的 requestCode
	
	/**
	 * Request code the picker is expected to return with for an album pick.
	 */
	public static final int REQUEST_PICK = 9162;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.empty_photo) // 设置图片Uri为空或是错误的时候显示的图片  
				.showImageOnFail(R.drawable.empty_photo)// 设置图片加载/解码过程中错误时候显示的图片  
				.showImageOnLoading(R.drawable.empty_photo) // 设置图片在下载期间显示的图片  
				.cacheInMemory(true)  // 设置下载的图片是否缓存在内存中  
				.cacheOnDisk(true)    // 设置下载的图片是否缓存在SD卡中  
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.displayer(new FadeInBitmapDisplayer(200))  // 是否图片加载好后渐入的动画时间 
				.build();           

		
		imageLoader = ImageLoader.getInstance();
		
		default_pic = "drawable://" + R.drawable.icon_addpic;
		setAdapter(); 
		screen_width = ScreenUtils.getScreenWidth(CreatePosts.this);
		dbManager = x.getDb(daoConfig);

		int screen_width = ScreenUtils.getScreenWidth(getApplicationContext());
		FrameLayout.LayoutParams linearParams_line1 = (FrameLayout.LayoutParams) title_bar_right_menu
				.getLayoutParams(); 
		linearParams_line1.width = screen_width/10*3;
		title_bar_right_menu.setLayoutParams(linearParams_line1);

	}

	@Override
	protected void onResume() {
		super.onResume();

		classition_Datas = (ArrayList<PostsClassition.QuestionClassition>) getIntent().getSerializableExtra("CLASSITION");
		tag_mDatas = (ArrayList<PostsClassition.PostsTag>) getIntent().getSerializableExtra("TAG");
		topicID = getIntent().getStringExtra("TopicID");
		
		address = (String) SharedPreferenceUtils.get(getApplicationContext(), "ADDRESS_CITY", "北京");
		title_bar_right_menu.setText(address);
		
		user = getCacheData();
		if (user != null && user.getUserId()!=null) {
			userID = user.getUserId();
		}
		
		pic_gridview.setOnItemClickListener(gridclickItem);
		
		// Chips are built only when both lists are empty, so coming back from CityActivity keeps
		// the user's selections and does not add the text watcher a second time. The intent must
		// carry both lists, as createTag and createTopic iterate them.
		if (topic_text_data.isEmpty() && tag_data.isEmpty()) {
		createTag();
		setTagClickListener();
		
		createTopic();
		setTopicClickListtener();
		
		posts_content.addTextChangedListener(mTextWatcher);
		}

	}
	
	//从缓存中获取用户数据
	private User getCacheData() {
		// Returns the first cached User row, or null when none is stored or the query throws.
		User user = null;
		try {
			user = dbManager.selector(User.class).findFirst();
		} catch (DbException e) {
			Toast.makeText(getApplicationContext(), "未找到~~", Toast.LENGTH_SHORT).show();
		}
		return user;
	}
	
	/**
	 * Single select: a click clears every selected chip, then marks the clicked one through its
	 * view tag index. Tapping the already selected chip leaves it selected, so one classification
	 * always stays chosen.
	 */
	private void setTopicClickListtener() {
		for (int i = 0; i < topic_text_data.size(); i++) {
			topic_text_data.get(i).getTextview().setOnClickListener(new View.OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {
					for (int i = 0; i < topic_text_data.size(); i++) {
						if (topic_text_data.get(i).isClick()) {
							topic_text_data.get(i).getTextview().setBackgroundColor(getResources().getColor(R.color.common_white_colors));
							topic_text_data.get(i).setClick(false);
							topic_text_data.get(i).getTextview().setTextColor(getResources().getColor(R.color.people_centre_title_colors));
						}
					}
					
					v.setBackgroundDrawable(getResources().getDrawable(R.drawable.create_posts_tag_shape));
					topic_text_data.get((Integer) v.getTag()).getTextview().setTextColor(getResources().getColor(R.color.common_white_colors));
					topic_text_data.get((Integer) v.getTag()).setClick(true);

				}
				
				
			});
		}
	}
	
	/**
	 * Lays out classification chips over up to three rows; only the first chip starts selected.
	 * Each chip goes into row 1 while that row's measured width plus 80 px stays under 80% of the
	 * screen, else row 2 by the same test, else row 3. On a 1080 px screen the limit is 864, so
	 * once row 1 measures 784 or more, every later chip overflows, because the new chip's own
	 * width is not part of the test.
	 */
	private void createTopic() {
		
		// The old beans and views are cleared first, so that the labels never appear twice.
		topic_text_data.clear();
		
		classifition_layout_hori_1.removeAllViews();
		classifition_layout_hori_2.removeAllViews();
		classifition_layout_hori_3.removeAllViews();
		
		
		// UNSPECIFIED specs let each row report its natural content width instead of its width in
		// the laid out parent.
		final int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		final int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < classition_Datas.size(); i++) {
			TextView tag_text = new TextView(getApplicationContext());
			tag_text.setText(classition_Datas.get(i).getName());
			tag_text.setTextSize(15);
			tag_text.setPadding(16,16,16,16);
			tag_text.setTag(i);

			if (i == 0) {
				tag_text.setBackgroundDrawable(getResources().getDrawable(R.drawable.create_posts_tag_shape));
				tag_text.setTextColor(getResources().getColor(R.color.common_white_colors));
			}else {
				tag_text.setBackgroundColor(getResources().getColor(R.color.common_white_colors));
				tag_text.setTextColor(getResources().getColor(R.color.people_centre_title_colors));
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(DensityUtils.dp2px(CreatePosts.this, 10), 0, 0, 0);
			tag_text.setLayoutParams(layoutParams);

			classifition_layout_hori_1.measure(w, h);
			int topic_layout_width = classifition_layout_hori_1.getMeasuredWidth()+80;

			if (topic_layout_width < screen_width * 0.8) {
				classifition_layout_hori_1.addView(tag_text);
				TextViewBean textBean = new TextViewBean();
				textBean.setOrder(i);

				if (i==0) {
					textBean.setClick(true);
				}else {
					textBean.setClick(false);
				}
				
				textBean.setTextview(tag_text);
				topic_text_data.add(textBean);

			} else {
				classifition_layout_hori_2.setVisibility(View.VISIBLE);
				classifition_layout_hori_2.measure(w, h);
				int topic_layout_width_2 = classifition_layout_hori_2.getMeasuredWidth()+80;
				if (topic_layout_width_2 < screen_width * 0.8) {
					classifition_layout_hori_2.addView(tag_text);
				}else {
					classifition_layout_hori_3.setVisibility(View.VISIBLE);
					
					classifition_layout_hori_3.addView(tag_text);
				}
				TextViewBean textBean = new TextViewBean();
				textBean.setClick(false);
				textBean.setOrder(i);
				textBean.setTextview(tag_text);
				topic_text_data.add(textBean);

				
			}

		}
		
	}

	/**
	 * Multi select: each click flips one chip between selected and unselected styles and flips its
	 * bean's flag, found through the view tag index.
	 */
	private void setTagClickListener() {
		for (int i = 0; i < tag_data.size(); i++) {
			tag_data.get(i).getTextview().setOnClickListener(new View.OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View v) {

					if (tag_data.get((Integer) v.getTag()).isClick()) {
						v.setBackgroundColor(getResources().getColor(R.color.common_white_colors));
						tag_data.get((Integer) v.getTag()).getTextview().setTextColor(getResources().getColor(R.color.people_centre_title_colors));
						tag_data.get((Integer) v.getTag()).setClick(false);

					} else {
						v.setBackgroundDrawable(getResources().getDrawable(R.drawable.create_posts_tag_shape));
						tag_data.get((Integer) v.getTag()).getTextview().setTextColor(getResources().getColor(R.color.common_white_colors));
						tag_data.get((Integer) v.getTag()).setClick(true);
					}

				}
				
				
			});
		}
	}
	
	/**
	 * Same layout scheme as createTopic but with two rows: every chip that misses row 1 goes into
	 * row 2 without measuring it. The first tag starts selected.
	 */
	private void createTag() {
		
		tag_data.clear();
		
		tag_layout_hori_1.removeAllViews();
		tag_layout_hori_2.removeAllViews();
		
		
		final int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		final int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		for (int i = 0; i < tag_mDatas.size(); i++) {
			TextView tag_text = new TextView(getApplicationContext());
			tag_text.setText(tag_mDatas.get(i).getName());
			tag_text.setTextSize(15);
			tag_text.setPadding(16,16,16,16);
			tag_text.setTag(i);

			if (i == 0) {
				tag_text.setBackgroundDrawable(getResources().getDrawable(R.drawable.create_posts_tag_shape));
				tag_text.setTextColor(getResources().getColor(R.color.common_white_colors));
			}else {
				tag_text.setBackgroundColor(getResources().getColor(R.color.common_white_colors));
				tag_text.setTextColor(getResources().getColor(R.color.people_centre_title_colors));
			}

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.setMargins(DensityUtils.dp2px(CreatePosts.this, 10), 0, 0, 0);
			tag_text.setLayoutParams(layoutParams);

			tag_layout_hori_1.measure(w, h);
			layout_width = tag_layout_hori_1.getMeasuredWidth()+80;

			if (layout_width < screen_width * 0.8) {
				tag_layout_hori_1.addView(tag_text);
				TextViewBean textBean = new TextViewBean();
				if (i==0) {
					textBean.setClick(true);
				}else {
					textBean.setClick(false);
				}
				textBean.setOrder(i);
				textBean.setTextview(tag_text);
				tag_data.add(textBean);

			} else {
				tag_layout_hori_2.setVisibility(View.VISIBLE);
				tag_layout_hori_2.addView(tag_text);
				TextViewBean textBean = new TextViewBean();
				textBean.setClick(false);
				textBean.setOrder(i);
				textBean.setTextview(tag_text);
				tag_data.add(textBean);
				
			}

		}
		
	}

	
	/**
	 * Opens the image browser on the real pictures only; the add cell is last, so grid positions
	 * of pictures match indexes in add_pic_data.
	 */
	private void changeUi(int i) {

		Intent imgBrowers = new Intent(getApplicationContext(), ImagePagerActivity.class);
		imgBrowers.putExtra("image_urls",
				add_pic_data.toArray(new String[add_pic_data.size()]));
		imgBrowers.putExtra("image_index", i);
		startActivity(imgBrowers);

	}
	
	/**
	 * Rebuilds the grid list from add_pic_data and appends the add cell while last_pic holds, then
	 * installs a new adapter each time.
	 */
	private void setAdapter() {

		add_pic_datas.clear();

		for (int i = 0; i < add_pic_data.size(); i++) {
			add_pic_datas.add(add_pic_data.get(i));
		}

		if (last_pic) {
			add_pic_datas.add(default_pic);
		}
		gridAdapter = new GridViewAdapter(CreatePosts.this, add_pic_datas);
		pic_gridview.setAdapter(gridAdapter);
	}
	
	/**
	 * A tap on the last cell, while the grid has at most 9 cells and last_pic holds, starts adding
	 * a picture; any other tap opens the browser. Fewer than 9 pictures re-enables the add cell
	 * first. With 8 pictures the add cell sits at position 8, so tapping it clears last_pic and
	 * the ninth picture is added without a new add cell.
	 */
	private AdapterView.OnItemClickListener gridclickItem = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

			if (add_pic_data.size() < 9) {
				last_pic = true;
			}

			if (position == (add_pic_datas.size() - 1) & (add_pic_datas.size() > 9 ? false : true) & last_pic) {

				if (!FileTools.hasSdcard()) {
					Toast.makeText(CreatePosts.this, "没有找到SD卡，请检查SD卡是否存在", Toast.LENGTH_SHORT).show();
				} else {

					try {
						// If the target file can't be created the chooser dialog is not opened.
						photoUri = FileTools.getUriByFileDirAndFileName("/zym", "head.jpeg");//设置Uri
					} catch (IOException e) {

						Toast.makeText(CreatePosts.this, "创建文件失败。", Toast.LENGTH_SHORT).show();
						return;
					}

					SelectHeadTools.openDialog(CreatePosts.this);
					
					if (position == 8) {
						last_pic = false;
					}

				}

			} else {
				changeUi(position);
			}

		}
	};
	
	private List<String> add_pic_data = new ArrayList<>();

	private List<String> add_pic_datas = new ArrayList<>();

	private Uri photoUri = null;
	
	/**
	 * Click handler bound by xUtils for the back button, the city button and the submit button.
	 */
	@Event(value = {R.id.title_bar_left_menu, R.id.title_bar_right_menu, R.id.submit_posts })  
	private void onButtonClick(View view) {  
		switch (view.getId()) {  
		case R.id.title_bar_left_menu:
			finish();
			break;
			
		case R.id.title_bar_right_menu:
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), CityActivity.class);
			startActivity(intent);
			
			break;
			
		case R.id.submit_posts:
		    // Only an empty string is refused; text of spaces alone passes.
		    editext = posts_content.getText().toString();
			
			if (!editext.equals("")) {
				
				pbbar.setVisibility(View.VISIBLE);
				sentPostsData();
			}else {
				Toast.makeText(getApplicationContext(), "帖子内容不能为空", Toast.LENGTH_SHORT).show();
			}
			
		break;

		default:  
			break;  
		}  
	}
	
	private String editext = "";

	private String tagID = "";
	
	private boolean first_click = true;

	private String topic_ID = "";
	
	private String upPicUrl = "";
	
	/**
	 * Joins the ids of selected tags by inserting each at the front, so the order is reversed:
	 * with tags at indexes 0 and 2 selected, "A" then "C,A". The classification id comes from the
	 * last bean with its click flag set. The request is sent only while isConnection holds.
	 */
	private void sentPostsData() {
		
		sb = new StringBuilder();
		first_click = true;
		for (int i = 0; i < tag_data.size(); i++) {
			if (tag_data.get(i).isClick()) {
				if (first_click) {
					first_click = false;
					sb.insert(0, tag_mDatas.get(i).getId());
				}else {
					sb.insert(0, tag_mDatas.get(i).getId()+",");
				}
			}
		}
		tagID = sb.toString();
		
		for (int i = 0; i < topic_text_data.size(); i++) {
			if (topic_text_data.get(i).isClick()) {
				topic_ID=classition_Datas.get(i).getId();
			}
		}
		
		if (isConnection) {
			/* 帖子内容
		     topicId 
			 tagIds 
			 content 
			 typeId 对应PostsClassition
			 userId 
			 图片：img0,img1...
		*/
			
			RequestParams mparams = new RequestParams(UrlHelper.URL_CREATE_POSTS_PATH);
			
			if (!editext.equals("")) {
				try {
					URLEncoder.encode(editext,"UTF-8");
					mparams.addBodyParameter("content", editext);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
			
			mparams.addBodyParameter("topicId", topicID);
			mparams.addBodyParameter("tagIds", tagID);
			mparams.addBodyParameter("typeId", topic_ID);
			mparams.addBodyParameter("userId", userID);
			
			for (int i = 0; i < add_pic_data.size(); i++) {
				String file_path = add_pic_data.get(i).replace("file://", "");
				mparams.addBodyParameter("img"+i, new File(file_path));
			}
			
			// Timeout is 60 seconds because the body may hold up to nine image files.
			mparams.setConnectTimeout(60 * 1000);
			
			
			x.http().post(mparams, new org.xutils.common.Callback.CommonCallback<String>() {

				@Override
				public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

				}
				
				@Override
				public void onError(Throwable ex, boolean isOnCallback) {
					Toast.makeText(getApplicationContext(), "请检查网络", Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onFinished() {
					
				}

				@Override
				public void onSuccess(String result) {
					// Only ret "1" closes the screen, by way of message 10; "-5" and "-1" show a
					// toast and keep the draft. The progress bar is hidden for any reply that
					// parses as JSON with a ret field.
					if (!result.equals("")) {
						try {
							JSONObject root = new JSONObject(result);
							String codes = root.getString("ret");
							if (codes.equals("1")) {
								Toast.makeText(getApplicationContext(), "您的帖子正在审核中，请在我的帖子中查看审核状态", Toast.LENGTH_SHORT).show();
								Message msg = new Message();
								msg.what = 10;
								mhandler.sendMessage(msg);
							}else if (codes.equals("-5")) {
								Toast.makeText(getApplicationContext(),"没有该用户", Toast.LENGTH_SHORT).show();
							}else if (codes.equals("-1")) {
								Toast.makeText(getApplicationContext(),"上传失败", Toast.LENGTH_SHORT).show();
							}
							pbbar.setVisibility(View.GONE);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
			});
			
		}
	}
	
	/**
	 * Runs on the main thread, so list changes and grid rebuilds from compression results happen
	 * there. Message 402 carries the compressed image path in obj; message 10 follows a successful
	 * post.
	 */
	Handler mhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			// 压缩后的图片路径
			case 402:
				String current_pic = "file://"+ (String) msg.obj;
				add_pic_data.add(current_pic);
				setAdapter();

				break;
			// 发帖成功，关闭界面
			case 10:
				
				finish();
				
				break;

			default:
				break;

			}
		}
	};
	
	/**
	 * Album picks and camera shots each go to cropping; the crop result goes to handleCrop.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {

		super.onActivityResult(requestCode, resultCode, result);

		// Cancelled picks, shots and crops are ignored.
		if (resultCode == RESULT_OK) {
			// 相册
			if (requestCode == CreatePosts.REQUEST_PICK) {
				// 获取返回数据
				beginCrop(result.getData());
				// 相机
			} else if (requestCode == REQUEST_CODE_CAPTURE_CAMEIA) {
				System.out.println(" REQUEST_CODE_CAPTURE_CAMEIA "+SelectHeadTools.mCurrentPhotoPath);
				// The camera path is kept by SelectHeadTools; when it is null the shot is dropped.
				if (SelectHeadTools.mCurrentPhotoPath != null) {
					beginCrop(Uri.fromFile(new File(SelectHeadTools.mCurrentPhotoPath)));
				}
			// 裁剪
			} else if (requestCode == Crop.REQUEST_CROP) {
				handleCrop(resultCode, result);
			}
		}
	}
	
	/**
	 * Hands the cropped file's URI string, the shared ImageLoader, the value 300 and mhandler to
	 * BitmapCompressor; the resulting path reaches the 402 case of mhandler. A crop error shows
	 * its message.
	 */
	private void handleCrop(int resultCode, Intent result) {

		if (resultCode == RESULT_OK) {
			System.out.println(" handleCrop: Crop.getOutput(result) "+Crop.getOutput(result));
			Crop.getOutput(result);
			BitmapCompressor.compressBitmap(imageLoader,Crop.getOutput(result).toString(),300,mhandler);
		} else if (resultCode == Crop.RESULT_ERROR) {
			Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	//裁剪
	private void beginCrop(Uri source) {
		// Each crop writes a new file named with the current time in a Temp folder on external
		// storage, so earlier pictures are not overwritten. The crop is forced to a square.
		File mTempDir = new File(Environment.getExternalStorageDirectory(), "Temp");
		if (!mTempDir.exists()) {
			mTempDir.mkdirs();
		}
		File cropFile = new File(mTempDir,
				"Temp_"+String.valueOf(System.currentTimeMillis()) + (".jpg"));
		Uri outputUri = Uri.fromFile(cropFile);

		new Crop(source).output(outputUri).asSquare().start(CreatePosts.this);

	}
	
}
