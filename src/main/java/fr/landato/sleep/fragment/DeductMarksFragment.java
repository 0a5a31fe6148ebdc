/*
 * Shows how the current night's sleep score was reduced. During view setup it reads the SleepData
 * held by MenuActivity, builds one DeductMark for each nonzero deduction field, and picks a
 * summary message and background color from the score and the date. It then lists the deductions
 * in a RecyclerView. Tapping a row opens a dialog chosen by that row's number and filled with
 * factor, explanation and tip strings, some formatted with counts from the same SleepData. A hint
 * popup is shown until a stored flag records it, and destroying the fragment clears the activity's
 * current data.
 */
package fr.landato.sleep.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import butterknife.BindView;

import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.github.library.listener.OnRecyclerItemClickListener;

import fr.landato.sleep.R;
import fr.landato.sleep.activity.MenuActivity;
import fr.landato.sleep.customview.AnimationCirPre;
import fr.landato.sleep.entity.DeductMark;
import fr.landato.sleep.entity.SleepData;
import fr.landato.sleep.utils.DisplayUtil;
import fr.landato.sleep.utils.ShareUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 扣分详情
 */
public class DeductMarksFragment extends BaseFragment {
	@BindView(R.id.common_title_name)
	TextView commonTitleName;

	@BindView(R.id.deduct_marks_title)
	TextView deductMarksTitle;
	@BindView(R.id.deduct_marks_placeholder)
	TextView deductMarksPlaceholder;
	@BindView(R.id.pre_layout)
	LinearLayout preLayout;
	@BindView(R.id.deduct_marks_pre)
	AnimationCirPre deductMarksPre;
	@BindView(R.id.deduct_marks_list)
	RecyclerView deductMarksList;
	@BindView(R.id.popup_top_line)
	View topLine;

	/**
	 * Hex color string chosen by the score band below; it must be set before the gradient is
	 * built, because Color.parseColor reads it there.
	 */
	private String startColor;

	/**
	 * Kept as a field so the confirm button's listener can dismiss it; each call to showDialog
	 * replaces it with the newly created dialog.
	 */
	private Dialog dialog;
	/**
	 * Rows shown by the adapter. The adapter's convert (through indexOf), the item click listener
	 * (through get(position)) and the popup check all read this same list, so list positions and
	 * adapter positions match.
	 */
	private List<DeductMark> datas;

	/**
	 * Cached so onDestroy can clear the current data on the same activity this fragment read it
	 * from.
	 */
	private MenuActivity activity;
	private SleepData sleepData;

	@Override
	public int getContentViewId() {
		return R.layout.deduct_marks_fragment;
	}

	@Override
	public boolean onBackPressed(boolean isBack) {
		return false;
	}

	/**
	 * Builds the whole screen in one pass: title bar, score ring, deduction list, summary message
	 * and color, background gradient, adapter and click handling, and finally the first-visit
	 * hint.
	 */
	@Override
	protected void initAllMembersView(final Bundle savedInstanceState) {

		deductMarksPre.setiSDeduct(true);
		// commonTitleContent, setBackClick and commonTitleMeun are declared outside this class;
		// here they show the screen title and make back pop this fragment.
		commonTitleContent.setVisibility(View.VISIBLE);
		commonTitleContent.setText(getString(R.string.sleep_score_analysis_title));
		setBackClick(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getFragmentManager().popBackStack();
			}
		});

		// The cast requires the host to be a MenuActivity; any other host throws
		// ClassCastException. The current data must be non-null, because the score is read from it
		// on the next lines.
		activity = (MenuActivity) getActivity();
		sleepData = activity.getCurrentData();

		// Concatenating with "" turns the numeric score into the String that setScore takes.
		deductMarksPre.setScore(sleepData.getScore() + "");

		datas = new ArrayList<>();
		// Each nonzero deduction becomes one row, so zero fields add nothing and the list can end
		// up empty. The order of these checks is the row order. The first constructor argument is
		// the number that later picks the row's icon, label and dialog content.
		if (sleepData != null) {
			if (sleepData.getMdHeartHignDecreaseScale() != 0) {
				datas.add(new DeductMark(7, sleepData.getMdHeartHignDecreaseScale()));
			}

			if (sleepData.getMdHeartLowDecreaseScale() != 0) {
				datas.add(new DeductMark(5, sleepData.getMdHeartLowDecreaseScale()));
			}

			if (sleepData.getMdBreathHignDecreaseScale() != 0) {
				datas.add(new DeductMark(11, sleepData.getMdBreathHignDecreaseScale()));
			}

			if (sleepData.getMdBreathLowDecreaseScale() != 0) {
				datas.add(new DeductMark(12, sleepData.getMdBreathLowDecreaseScale()));
			}

			if (sleepData.getMdHeartStopDecreaseScale() != 0) {
				datas.add(new DeductMark(14, sleepData.getMdHeartStopDecreaseScale()));
			}

			if (sleepData.getMdBreathStopDecreaseScale() != 0) {
				datas.add(new DeductMark(3, sleepData.getMdBreathStopDecreaseScale()));
			}

			if (sleepData.getMdSleepTimeDecreaseScaleLong() != 0) {
				datas.add(new DeductMark(4, sleepData.getMdSleepTimeDecreaseScaleLong()));
			}

			if (sleepData.getMdSleepTimeDecreaseScaleShort() != 0) {
				datas.add(new DeductMark(6, sleepData.getMdSleepTimeDecreaseScaleShort()));
			}

			if (sleepData.getMdLeaveBedDecreaseScale() != 0) {
				datas.add(new DeductMark(9, sleepData.getMdLeaveBedDecreaseScale()));
			}

			if (sleepData.getMdWakeCntDecreaseScale() != 0) {
				datas.add(new DeductMark(2, sleepData.getMdWakeCntDecreaseScale()));
			}

			if (sleepData.getMdBodyMoveDecreaseScale() != 0) {
				datas.add(new DeductMark(10, sleepData.getMdBodyMoveDecreaseScale()));
			}

			if (sleepData.getMdPercDeepDecreaseScale() != 0) {
				datas.add(new DeductMark(8, sleepData.getMdPercDeepDecreaseScale()));
			}

			if (sleepData.getMdFallAsleepTimeDecreaseScale() != 0) {
				datas.add(new DeductMark(13, sleepData.getMdFallAsleepTimeDecreaseScale()));
			}

			if (sleepData.getMdStartTimeDecreaseScale() != 0) {
				datas.add(new DeductMark(1, sleepData.getMdStartTimeDecreaseScale()));
			}

			if (sleepData.getMdPercEffectiveSleepDecreaseScale() != 0) {
				datas.add(new DeductMark(15, sleepData.getMdPercEffectiveSleepDecreaseScale()));
			}

			// These last three use differently named getters, but follow the same rule: add a row
			// only when the value is nonzero.
			if (sleepData.getBeginSleepLow() != 0) {
				datas.add(new DeductMark(16, sleepData.getBeginSleepLow()));
			}

			if (sleepData.getSleepaceEfficientLow() != 0) {
				datas.add(new DeductMark(17, sleepData.getSleepaceEfficientLow()));
			}

			if (sleepData.getBodyMoveLow() != 0) {
				datas.add(new DeductMark(18, sleepData.getBodyMoveLow()));
			}
		}

		// Hides the title bar's menu button on this screen.
		commonTitleMeun.setVisibility(View.GONE);

		deductMarksTitle.setText(R.string.sleep_score_analysis_summary);

		// the day of month picks one of three message variants
		int random = Integer.valueOf(activity.getCurrentData().getDate().split("-")[2]) % 3;

		// Example: if the third part of the date is 14, then 14 % 3 = 2, which selects the third
		// message variant. Every variant uses the same score bands and colors; only the message
		// string differs.
		switch (random) {
			case 0: {
				// Bands are tested independently: >=90, 80 to 89, 60 to 79 and below 60. For
				// example, a score of 85 fails the first test and matches only the second, which
				// sets its message and color.
				if (sleepData.getScore() >= 90) {
					startColor = "#32c800";
					deductMarksPlaceholder.setText(R.string.sleep_score_analysis_bravo1);
				}

				if (sleepData.getScore() < 90 && sleepData.getScore() >= 80) {
					deductMarksPlaceholder.setText(R.string.sleep_score_analysis_good1);
					startColor = "#003cbe";
				}

				if (sleepData.getScore() < 80 && sleepData.getScore() >= 60) {
					deductMarksPlaceholder.setText(R.string.sleep_score_analysis_average1);
					startColor = "#ffaa00";
				}

				if (sleepData.getScore() < 60) {
					deductMarksPlaceholder.setText(R.string.sleep_score_analysis_bad1);
					startColor = "#eb3232";
				}

				break;
			}
			case 1: {
				if (sleepData.getScore() >= 90) {
					deductMarksPlaceholder.setText(R.string.sleep_score_analysis_bravo2);
					startColor = "#32c800";
				}

				if (sleepData.getScore() < 90 && sleepData.getScore() >= 80) {
					deductMarksPlaceholder.setText(R.string.sleep_score_analysis_good2);
					startColor = "#003cbe";
				}

				if (sleepData.getScore() < 80 && sleepData.getScore() >= 60) {
					deductMarksPlaceholder.setText(R.string.sleep_score_analysis_average2);
					startColor = "#ffaa00";
				}

				if (sleepData.getScore() < 60) {
					deductMarksPlaceholder.setText(R.string.sleep_score_analysis_bad2);
					startColor = "#eb3232";
				}

				break;
			}
			case 2: {
				if (sleepData.getScore() >= 90) {
					deductMarksPlaceholder.setText(R.string.sleep_score_analysis_bravo3);
					startColor = "#32c800";
				}

				if (sleepData.getScore() < 90 && sleepData.getScore() >= 80) {
					deductMarksPlaceholder.setText(R.string.sleep_score_analysis_good3);
					startColor = "#003cbe";
				}

				if (sleepData.getScore() < 80 && sleepData.getScore() >= 60) {
					deductMarksPlaceholder.setText(R.string.sleep_score_analysis_average3);
					startColor = "#ffaa00";
				}

				if (sleepData.getScore() < 60) {
					deductMarksPlaceholder.setText(R.string.sleep_score_analysis_bad3);
					startColor = "#eb3232";
				}

				break;
			}
		}

		// Two-color gradient from the band color to white, applied behind the score ring.
		GradientDrawable gradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP
				, new int[]{Color.parseColor(startColor), Color.parseColor("#ffffff")});

		// Radial mode spreads the gradient from a center set at the middle of the view (0.5, 0.5).
		// The radius is 67 passed through DisplayUtil.dip2px.
		gradientDrawable.setGradientType(GradientDrawable.RADIAL_GRADIENT);
		gradientDrawable.setGradientRadius(DisplayUtil.dip2px(getActivity(), 67));
		gradientDrawable.setGradientCenter(0.5f, 0.5f);
		// The corner radius, 90 passed through DisplayUtil.dip2px, rounds the background shape
		// that holds the gradient.
		gradientDrawable.setCornerRadius(DisplayUtil.dip2px(getActivity(), 90));
		preLayout.setBackground(gradientDrawable);

		LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
		deductMarksList.setLayoutManager(mLayoutManager);

		// Each row is bound in convert from the DeductMark at that position, using the
		// deduct_marks_item layout.
		BaseRecyclerAdapter<DeductMark> adapter = new BaseRecyclerAdapter<DeductMark>(getActivity(), datas, R.layout.deduct_marks_item) {
			@Override
			protected void convert(BaseViewHolder helper, DeductMark item) {
				DeductMark deductMark = item;

				// Finds the row's position by searching datas for the item; the result decides
				// whether the connector lines above and below the row are cleared.
				int i = datas.indexOf(item);

				// The first row loses its top line and the last row its bottom line, so the lines
				// only join neighbouring rows. A list with a single row loses both.
				if (i == 0) {
					helper.getView(R.id.top_line).setBackground(null);
				}

				if (i == (datas.size() - 1)) {
					helper.getView(R.id.bottom_line).setBackground(null);
				}

				// The deduction number picks the icon and label. A number outside 1 to 18 matches
				// no case, and the row keeps whatever the layout already shows.
				switch (deductMark.getNumber()) {
					case 1: {
						helper.setImageResource(R.id.deduct_img, R.drawable.went_to_sleep__late);
						helper.setText(R.id.deduct_context, R.string.sleep_score_analysis_event1);

						break;
					}

					case 2: {
						helper.setImageResource(R.id.deduct_img, R.drawable.waking_up_too_often);
						helper.setText(R.id.deduct_context, R.string.sleep_score_analysis_event2);

						break;
					}

					case 3: {
						helper.setImageResource(R.id.deduct_img, R.drawable.abnormal_breath_rate);
						helper.setText(R.id.deduct_context, R.string.sleep_score_analysis_event3);

						break;
					}

					case 4: {
						helper.setImageResource(R.id.deduct_img, R.drawable.sleeping_time_too_long);
						helper.setText(R.id.deduct_context, R.string.sleep_score_analysis_event4);

						break;
					}

					case 5: {
						helper.setImageResource(R.id.deduct_img, R.drawable.bradycardia);
						helper.setText(R.id.deduct_context, R.string.sleep_score_analysis_event5);

						break;
					}

					case 6: {
						helper.setImageResource(R.id.deduct_img, R.drawable.sleeping_time_too_short);
						helper.setText(R.id.deduct_context, R.string.sleep_score_analysis_event6);

						break;
					}

					case 7: {
						helper.setImageResource(R.id.deduct_img, R.drawable.tachycardia);
						helper.setText(R.id.deduct_context, R.string.sleep_score_analysis_event7);

						break;
					}

					case 8: {
						helper.setImageResource(R.id.deduct_img, R.drawable.lack_of_deep_sleep_period);
						helper.setText(R.id.deduct_context, R.string.sleep_score_analysis_event8);

						break;
					}

					case 9: {
						helper.setImageResource(R.id.deduct_img, R.drawable.getting_up_multiple_times);
						helper.setText(R.id.deduct_context, R.string.sleep_score_analysis_event9);

						break;
					}

					case 10: {
						helper.setImageResource(R.id.deduct_img, R.drawable.restlessness);
						helper.setText(R.id.deduct_context, R.string.sleep_score_analysis_event10);

						break;
					}

					case 11: {
						helper.setImageResource(R.id.deduct_img, R.drawable.tachypnea);
						helper.setText(R.id.deduct_context, R.string.sleep_score_analysis_event11);

						break;
					}

					case 12: {
						helper.setImageResource(R.id.deduct_img, R.drawable.bradypnea);
						helper.setText(R.id.deduct_context, R.string.sleep_score_analysis_event12);

						break;
					}

					case 13: {
						helper.setImageResource(R.id.deduct_img, R.drawable.falling_asleep_takes_too_long);
						helper.setText(R.id.deduct_context, R.string.sleep_score_analysis_event13);

						break;
					}

					case 14: {
						helper.setImageResource(R.id.deduct_img, R.drawable.abnormal_heart_rate);
						helper.setText(R.id.deduct_context, R.string.sleep_score_analysis_event14);

						break;
					}

					case 15: {
						helper.setImageResource(R.id.deduct_img, R.drawable.sleep_efficiency);
						helper.setText(R.id.deduct_context, R.string.sleep_score_analysis_event16);

						break;
					}

					case 16: {
						helper.setImageResource(R.id.deduct_img, R.drawable.sleep_efficiency);
						helper.setText(R.id.deduct_context, R.string.sleep_score_analysis_event16);

						break;
					}

					case 17: {
						helper.setImageResource(R.id.deduct_img, R.drawable.sleep_efficiency);
						helper.setText(R.id.deduct_context, R.string.sleep_score_analysis_event17);

						break;
					}

					case 18: {
						helper.setImageResource(R.id.deduct_img, R.drawable.little_movement_detection);
						helper.setText(R.id.deduct_context, R.string.sleep_score_analysis_event18);

						break;
					}

				}

				// Shows the deducted amount as a negative, so a mark of 5 is shown as "-5".
				helper.setText(R.id.deduct_mark,"-" + deductMark.getMark());
			}
		};

		// The tapped position indexes datas directly, so the dialog gets the same number that
		// chose the row's icon and label.
		adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				showDialog(datas.get(position).getNumber());
			}
		});

		deductMarksList.setAdapter(adapter);

		// Reads the stored hint flag, defaulting to false, so the hint is a candidate until the
		// flag has been written as true.
		boolean isFirst = (boolean) ShareUtil.get(getActivity(), "Marks First", false);

		// The hint is shown only when it has not been recorded yet and at least one deduction row
		// exists to tap.
		if (!isFirst && datas != null && datas.size() > 0) {
			showPopupWindow();
		}
	}

	/**
	 * Inflates the tap-hint layout into a focusable popup that wraps its content, and anchors it
	 * below topLine.
	 */
	private void showPopupWindow() {
		View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.click_hint_popup, null);

		//创建并显示popWindow
		PopupWindow mPopWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		mPopWindow.setContentView(contentView);
		// Making the popup touchable outside and giving it a non-null background drawable lets a
		// tap outside the popup close it.
		mPopWindow.setOutsideTouchable(true);
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());

		// showAsDropDown with a gravity argument needs API 19 (KITKAT). The flag is stored only
		// inside this check, so on older versions the hint is never shown and the flag stays
		// false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ShareUtil.put(getActivity(), "Marks First", true);
			mPopWindow.showAsDropDown(topLine,0,0,Gravity.RIGHT);
		}
	}

	/**
	 * Builds a dialog for one deduction number: a title plus three sections for factor,
	 * explanation and tips. The dialog is stored in the dialog field so the confirm button can
	 * close it.
	 */
	private void showDialog(int number) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.deduct_marks_dialog, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		TextView title = (TextView) view.findViewById(R.id.deduct_dialog_title);
		TextView deductgElement = (TextView) view.findViewById(R.id.deductg_element);
		TextView elementContext = (TextView) view.findViewById(R.id.deductg_element_context);
		TextView deductgExplain = (TextView) view.findViewById(R.id.deductg_explain);
		TextView explainContext = (TextView) view.findViewById(R.id.deductg_explain_context);
		TextView deductgSuggest = (TextView) view.findViewById(R.id.deductg_suggest);
		TextView suggestContext = (TextView) view.findViewById(R.id.deductg_suggest_context);
		View lineView = (View) view.findViewById(R.id.deductg_explain_line);
		Button deductgConfirm = (Button) view.findViewById(R.id.deductg_confirm);

		// The three section headings are the same for every number; only the title and section
		// bodies below vary.
		deductgElement.setText(R.string.sleep_score_analysis_factor);
		deductgExplain.setText(R.string.sleep_score_analysis_explain);
		deductgSuggest.setText(R.string.sleep_score_analysis_tips);

		// Numbers 2, 3, 5, 7, 9, 11, 12 and 14 fill the factor text with String.format, using a
		// count read from sleepData at the moment of the tap. The other numbers use fixed strings.
		switch (number) {
			case 1: {
				title.setText(R.string.sleep_score_analysis_event1);

				elementContext.setText(R.string.sleep_score_analysis_factort1);
				explainContext.setText(R.string.sleep_score_analysis_explain1);
				suggestContext.setText(R.string.sleep_score_analysis_tips1);

				break;
			}

			case 2: {
				title.setText(R.string.sleep_score_analysis_event2);

				// The factor string is a format pattern; its placeholder receives the count from
				// sleepData, so the pattern and the value's type must agree or formatting throws.
				String s = getString(R.string.sleep_score_analysis_factort2);
				elementContext.setText(String.format(s,sleepData.getMdWakeAllTimes()));

				explainContext.setText(R.string.sleep_score_analysis_explain2);
				suggestContext.setText(R.string.sleep_score_analysis_tips2);

				break;
			}

			case 3: {
				title.setText(R.string.sleep_score_analysis_event3);

				String s = getString(R.string.sleep_score_analysis_factort3);
				elementContext.setText(String.format(s,sleepData.getMdBreathStopCnt()));

				explainContext.setText(R.string.sleep_score_analysis_explain3);
				suggestContext.setText(R.string.sleep_score_analysis_tips3);

				break;
			}

			case 4: {
				title.setText(R.string.sleep_score_analysis_event4);

				elementContext.setText(R.string.sleep_score_analysis_factort4);
				explainContext.setText(R.string.sleep_score_analysis_explain4);
				suggestContext.setText(R.string.sleep_score_analysis_tips4);

				break;
			}

			case 5: {
				title.setText(R.string.sleep_score_analysis_event5);

				String s = getString(R.string.sleep_score_analysis_factort5);
				elementContext.setText(String.format(s,sleepData.getMdHeartRateLowAllTime()));

				explainContext.setText(R.string.sleep_score_analysis_explain5);
				suggestContext.setText(R.string.sleep_score_analysis_tips5);

				break;
			}

			case 6: {
				title.setText(R.string.sleep_score_analysis_event6);

				elementContext.setText(R.string.sleep_score_analysis_factort6);
				explainContext.setText(R.string.sleep_score_analysis_explain6);
				suggestContext.setText(R.string.sleep_score_analysis_tips6);

				break;
			}

			case 7: {
				title.setText(R.string.sleep_score_analysis_event7);

				String s = getString(R.string.sleep_score_analysis_factort7);
				elementContext.setText(String.format(s,sleepData.getMdHeartRateHighAllTime()));

				explainContext.setText(R.string.sleep_score_analysis_explain7);
				suggestContext.setText(R.string.sleep_score_analysis_tips7);

				break;
			}

			case 8: {
				title.setText(R.string.sleep_score_analysis_event8);

				elementContext.setText(R.string.sleep_score_analysis_factort8);
				explainContext.setText(R.string.sleep_score_analysis_explain8);
				suggestContext.setText(R.string.sleep_score_analysis_tips8);

				break;
			}

			case 9: {
				title.setText(R.string.sleep_score_analysis_event9);

				String s = getString(R.string.sleep_score_analysis_factort9);
				elementContext.setText(String.format(s,sleepData.getMdLeaveBedCnt()));

				explainContext.setText(R.string.sleep_score_analysis_explain9);
				suggestContext.setText(R.string.sleep_score_analysis_tips9);

				break;
			}

			case 10: {
				title.setText(R.string.sleep_score_analysis_event10);

				elementContext.setText(R.string.sleep_score_analysis_factort10);
				explainContext.setText(R.string.sleep_score_analysis_explain10);
				suggestContext.setText(R.string.sleep_score_analysis_tips10);

				break;
			}

			case 11: {
				title.setText(R.string.sleep_score_analysis_event11);

				String s = getString(R.string.sleep_score_analysis_factort11);
				elementContext.setText(String.format(s,sleepData.getMdBreathRateHighAllTime()));

				explainContext.setText(R.string.sleep_score_analysis_explain11);
				suggestContext.setText(R.string.sleep_score_analysis_tips11);

				break;
			}

			case 12: {
				title.setText(R.string.sleep_score_analysis_event12);

				String s = getString(R.string.sleep_score_analysis_factort12);
				elementContext.setText(String.format(s,sleepData.getMdBreathRateLowAllTime()));

				explainContext.setText(R.string.sleep_score_analysis_explain12);
				suggestContext.setText(R.string.sleep_score_analysis_tips12);

				break;
			}

			case 13: {
				title.setText(R.string.sleep_score_analysis_event13);

				elementContext.setText(R.string.sleep_score_analysis_factort13);
				explainContext.setText(R.string.sleep_score_analysis_explain13);
				// For this number the explanation heading, its text and its divider line are all
				// hidden, leaving only the factor and tips sections.
				explainContext.setVisibility(View.GONE);
				lineView.setVisibility(View.GONE);
				deductgExplain.setVisibility(View.GONE);
				suggestContext.setText(R.string.sleep_score_analysis_tips13);

				break;
			}

			case 14: {
				title.setText(R.string.sleep_score_analysis_event14);

				String s = getString(R.string.sleep_score_analysis_factort14);
				elementContext.setText(String.format(s,sleepData.getMdHeartStopCnt()));

				explainContext.setText(R.string.sleep_score_analysis_explain14);
				suggestContext.setText(R.string.sleep_score_analysis_tips14);

				break;
			}

			case 15: {
				title.setText(R.string.sleep_score_analysis_event16);

				elementContext.setText(R.string.sleep_score_analysis_factort16);
				explainContext.setText(R.string.sleep_score_analysis_explain16);
				suggestContext.setText(R.string.sleep_score_analysis_tips16);

				break;
			}

			case 16: {
				title.setText(R.string.sleep_score_analysis_event16);

				elementContext.setText(R.string.sleep_score_analysis_factort16);
				explainContext.setText(R.string.sleep_score_analysis_explain16);
				suggestContext.setText(R.string.sleep_score_analysis_tips16);

				break;
			}

			case 17: {
				title.setText(R.string.sleep_score_analysis_event17);

				elementContext.setText(R.string.sleep_score_analysis_factort17);
				explainContext.setText(R.string.sleep_score_analysis_explain17);
				suggestContext.setText(R.string.sleep_score_analysis_tips17);

				break;
			}

			case 18: {
				title.setText(R.string.sleep_score_analysis_event18);

				elementContext.setText(R.string.sleep_score_analysis_factort18);
				explainContext.setText(R.string.sleep_score_analysis_explain18);
				suggestContext.setText(R.string.sleep_score_analysis_tips18);

				break;
			}
		}

		// Reads the dialog field when clicked, so it closes the dialog created on the lines below.
		deductgConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		builder.setView(view);

		// The dialog is created only after the view is filled in and the listener attached, then
		// stored and shown.
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * Clears the activity's current data before the superclass teardown. This relies on activity
	 * having been set in initAllMembersView.
	 */
	@Override
	public void onDestroy() {
		activity.setCurrentData(null);

		super.onDestroy();
	}
}
