/*
 * Lets a user who picked one stored account request a password-reset e-mail for it. On setup the
 * fragment reads the saved account list from shared preferences as JSON and picks the entry at the
 * index passed in the "device" argument. It then shows that account's name and a gendered avatar.
 * The confirm button checks that the typed text is non-empty and equals the stored account's
 * e-mail, then posts it as the "email" form field with OkHttp to an endpoint chosen by language.
 * The reply is parsed on the network thread and its outcome shown on the UI thread; cancel and the
 * title back button both pop the back stack.
 */
package fr.landato.sleep.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import fr.landato.sleep.MyApplication;
import fr.landato.sleep.R;
import fr.landato.sleep.activity.MenuActivity;
import fr.landato.sleep.constans.ApiConstants;
import fr.landato.sleep.customview.CircleImageView;
import fr.landato.sleep.entity.BaseEntity;
import fr.landato.sleep.entity.Loginuser;
import fr.landato.sleep.utils.NetUtil;
import fr.landato.sleep.utils.ShareUtil;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class OldForgetPasswordFragment extends BaseFragment {

	@BindView(R.id.common_title_back)
	ImageView commonTitleBack;
	@BindView(R.id.common_up_title)
	TextView commonUpTitle;
	@BindView(R.id.common_title_name)
	TextView commonTitleName;

	@BindView(R.id.common_title_meun)
	ImageView commonTitleMeun;

	@BindView(R.id.common_title_person)
	ImageView commonTitlePerson;
	@BindView(R.id.common_title_flag)
	ImageView commonTitleFlag;
	@BindView(R.id.common_title_content)
	TextView commonTitleContent;
	@BindView(R.id.olde_user_img)
	CircleImageView oldeUserImg;
	@BindView(R.id.old_user_name)
	TextView oldUserName;
	@BindView(R.id.old_user_password)
	EditText oldeUserPassword;
	@BindView(R.id.login_confirm)
	Button loginConfirm;
	@BindView(R.id.old_cancle)
	TextView oldCancle;
	Pattern pattern = Pattern.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+", Pattern.CASE_INSENSITIVE);

	MenuActivity activity;
	/**
	 * Index into list chosen by the caller through the "device" argument; every lookup in this
	 * fragment assumes it is within list's bounds.
	 */
	private int device;
	/**
	 * Accounts decoded from the preference stored under MyApplication.LoginUser; filled in
	 * initAllMembersView and read again by onClick.
	 */
	List<Loginuser> list;
	Type type;

	@Override
	public int getContentViewId() {
		return R.layout.old_forget_fragment;

	}

	@Override
	public boolean onBackPressed(boolean canBack) {

		return false;
	}

	/**
	 * getArguments() must be non-null (a missing "device" key reads as 0), and the saved JSON must
	 * decode to a list with an entry at that index, or this method throws.
	 */
	@Override
	protected void initAllMembersView(Bundle savedInstanceState) {
		activity = (MenuActivity) getActivity();
		commonUpTitle.setText(R.string.sleep_dashboard_back);

		device = getArguments().getInt("device");

		setBackClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hides the keyboard before popping so it does not stay open over the previous
				// screen.
				InputMethodManager imm = (InputMethodManager)
						activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(oldeUserPassword.getWindowToken(), 0);

				getFragmentManager().popBackStack();
			}
		});
		setMeunClick(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.OpenDrawer();

			}
		});

		commonUpTitle.setBackground(null);
		commonUpTitle.setVisibility(View.VISIBLE);
		commonTitlePerson.setVisibility(View.VISIBLE);
		commonTitleFlag.setVisibility(View.VISIBLE);
		commonTitleName.setVisibility(View.GONE);
		Gson gson = new Gson();
		String hasLogin = (String) ShareUtil.get(MyApplication.getContext(), MyApplication.LoginUser, "");

		// The anonymous TypeToken subclass captures the generic List<Loginuser> type, so Gson
		// builds Loginuser elements rather than generic maps.
		type = new TypeToken<List<Loginuser>>() {
		}.getType();

		list = gson.fromJson(hasLogin, type);
		// Gender code 1 selects account_men; any other value, such as 0 or 2, selects
		// account_women.
		if (list.get(device).getGender() == 1) {
			oldeUserImg.setImageResource(R.drawable.account_men);
		} else {
			oldeUserImg.setImageResource(R.drawable.account_women);
		}
		oldUserName.setText(list.get(device).getName());


	}

	@OnClick({R.id.login_confirm, R.id.old_cancle})
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.login_confirm:

				InputMethodManager imm = (InputMethodManager)
						activity.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(oldeUserPassword.getWindowToken(), 0);
				// Empty input shows the error toast, and break leaves the switch without sending a
				// request.
				if ("".equals(oldeUserPassword.getText().toString()) || oldeUserPassword.getText().toString() == null) {
					Toast.makeText(getActivity(), R.string.user_password_lost_email_error, Toast.LENGTH_SHORT).show();
					break;
				}
				// the entered address must match the stored account's e-mail
				if (!list.get(device).getEmail().equals(oldeUserPassword.getText().toString())) {
					Toast.makeText(getActivity(), R.string.user_password_lost_old_lost_password, Toast.LENGTH_SHORT).show();
					break;
				}
				// Only text that passed both checks reaches the server, so the request always
				// carries the stored account's own address.
				forgetPassword(oldeUserPassword.getText().toString());
				break;
			case R.id.old_cancle:
				getFragmentManager().popBackStack();
				break;
		}
	}

	private void forgetPassword(String emailAdress) {

		// A negative network state is treated as no connection: the toast replaces the request,
		// and no progress indicator is shown.
		if (NetUtil.getNetWorkState(MyApplication.getContext()) < 0) {

			Toast.makeText(activity, R.string.no_internet, Toast.LENGTH_SHORT).show();
		} else {
			activity.showProgress();
			OkHttpClient mOkHttpClient = new OkHttpClient();

			RequestBody formBody = new FormBody.Builder()
					.add("email", emailAdress)
					.build();
			String base_url;
			// The French flag picks the base, so the final URL is French_Url + Forget_Password_Url
			// or English_Url + Forget_Password_Url.
			if (activity.isFrench()) {
				base_url = ApiConstants.French_Url;
			} else {
				base_url = ApiConstants.English_Url;

			}
			Request request = new Request.Builder()
					.url(base_url + ApiConstants.Forget_Password_Url)
					.post(formBody)
					.build();

			//new call
			Call call = mOkHttpClient.newCall(request);
			// enqueue returns at once; OkHttp calls onFailure or onResponse on a background
			// thread, which is why the toasts in the success branch are posted with runOnUiThread.
			call.enqueue(new Callback() {
				@Override
				public void onFailure(Call call, IOException e) {
					// On a network failure the progress indicator is hidden and nothing else is
					// shown.
					activity.hideProgress();

				}

				@Override
				public void onResponse(Call call, Response response) throws IOException {
					// get response
					activity.hideProgress();
					// The body is read once, before the status check; a status other than 200 ends
					// here with only the progress indicator hidden.
					String responseString = response.body().string();
					if (response.code() == 200) {

						Gson gson = new Gson();
						final BaseEntity entity = gson.fromJson(responseString, BaseEntity.class);

						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A true isSuccess shows the success toast and asks the activity
								// to switch screens through goFragment; false shows the server's
								// message text.
								if (entity.isSuccess()) {
									Toast.makeText(activity, getResources().getString(R.string.user_password_lost_success), Toast.LENGTH_SHORT).show();
									activity.goFragment(3, 0);
								} else {

									Toast.makeText(getActivity(), entity.getMessage().toString(), Toast.LENGTH_SHORT).show();
								}
							}
						});

					}

				}
			});

		}
	}

	/**
	 * Hides the keyboard as the fragment stops, before delegating to the superclass.
	 */
	@Override
	public void onStop() {
		InputMethodManager imm = (InputMethodManager)
				activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(oldeUserPassword.getWindowToken(), 0);
		super.onStop();
	}

	/**
	 * The whole string must fit pattern, not just a part of it, since matches() is used rather
	 * than find().
	 */
	private boolean isEmail(String email) {
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}


}
