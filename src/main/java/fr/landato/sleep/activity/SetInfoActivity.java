/*
 * Collects a new user's name, sex, birth date, country, height, waist and weight on one screen,
 * then passes them to RegisterActivity as Intent extras. onCreate binds the views, sets the birth
 * date eighteen years back, and writes default measurements into the row labels, converted to
 * inches and pounds when the interface language is English. Each tappable row goes through
 * onClick, which opens a date picker, a country list or a NumberPicker dialog. The picker dialogs
 * share the currentPicker field with one value-change listener, which routes each spin into the
 * matching current* field. The next button reads the measurements back from the label text, strips
 * the unit, converts to metric if needed and sends everything on.
 */
package fr.landato.sleep.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.github.library.BaseRecyclerAdapter;
import com.github.library.BaseViewHolder;
import com.github.library.listener.OnRecyclerItemClickListener;

import fr.landato.sleep.R;
import fr.landato.sleep.entity.CountryEntity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Form state lives in fields, but the next button reads the measurements from the displayed label
 * texts, not from the numeric fields.
 */
public class SetInfoActivity extends BaseActivity {

    @BindView(R.id.title_back)
    ImageView titleBack;
    @BindView(R.id.app_name)
    TextView appName;
    @BindView(R.id.register_name)
    EditText registerName;
    @BindView(R.id.register_family_name)
    EditText registerFamilyName;
    @BindView(R.id.man_img)
    ImageView manImg;
    @BindView(R.id.register_man)
    LinearLayout registerMan;
    @BindView(R.id.woman_img)
    ImageView womanImg;
    @BindView(R.id.register_women)
    LinearLayout registerWomen;
    @BindView(R.id.birth_day)
    TextView birthDay;
    @BindView(R.id.birth_month)
    TextView birthMonth;
    @BindView(R.id.birth_year)
    TextView birthYear;
    @BindView(R.id.birth_layout)
    LinearLayout birthLayout;
    @BindView(R.id.register_country)
    TextView registerCountry;
    @BindView(R.id.register_next)
    Button registerNext;

    /**
     * One error line serves all three mandatory checks; it is hidden again once the name check
     * passes.
     */
    @BindView(R.id.info_error)
    TextView infoError;

    /**
     * Calendar taken once in onCreate, used only to derive the date picker's starting values.
     */
    private Calendar c;
    /**
     * Starting date for the date picker. The month is zero-based as Calendar returns it, so the
     * label adds one.
     */
    private int year;
    private int month;
    private int day;
    /**
     * Stays 0 until a sex row is tapped, then 1 for man or 2 for woman; the next button rejects 0.
     */
    private int sex;
    /**
     * 0 means no country chosen yet; a tap in the country list sets it to that entry's id.
     */
    private int countryid=0;
    private List<CountryEntity> Countrys;
    /**
     * The country dialog is kept in a field so the list's item-click listener can dismiss it. It
     * is assigned before show(), so it is set whenever an item can be tapped.
     */
    AlertDialog dialog;


    /**
     * Values for currentPicker naming the open measurement dialog; 0 means none and matches no
     * case in the listener.
     */
    private final int PICKER_TAILLE = 1;
    private final int PICKER_TOUR = 2;

    private final int PICKER_POIDS = 3;

    private int currentPicker = 0;

    /**
     * Pending height parts. The dialog hides the left picker, so in practice only the CM part is
     * ever edited.
     */
    private int currentTailleM = 1;
    private int currentTailleCM = 160;
    private double currentTaille;

    private int currentTourM = 0;
    private int currentTourCM = 80;
    private double currentTour;

    /**
     * KG holds whole units (pounds after the English conversion); G holds the right picker's index
     * 0 to 9, so 2 stands for 200.
     */
    private int currentPoidsKG = 52;
    private int currentPoidsG = 2;
    private double currentPoids;

    private double initPoids;

    /**
     * Pounds per kilogram and inches per centimetre: multiplying converts metric to imperial, and
     * dividing converts back.
     */
    private final double lbsCoeff = 2.20462262;
    private final double inchCoeff = 0.393700787;

    /**
     * Height, waist and weight rows. Tapping a layout opens its picker, and the TextView holds the
     * number, a space and a unit label.
     */
    @BindView(R.id.updateUserCaractLayout)
    LinearLayout updateUserCaractLayout;
    @BindView(R.id.updateUserSizeTextView)
    TextView updateUserSizeTextView;
    @BindView(R.id.updateUserSizeAccessory)
    ImageView updateUserSizeAccessory;
    @BindView(R.id.updateUserSizeLayout)
    RelativeLayout updateUserSizeLayout;
    @BindView(R.id.updateUserWaistTextView)
    TextView updateUserWaistTextView;
    @BindView(R.id.updateUserWaistAccessory)
    ImageView updateUserWaistAccessory;
    @BindView(R.id.updateUserWaistLayout)
    RelativeLayout updateUserWaistLayout;
    @BindView(R.id.updateUserWeightTextView)
    TextView updateUserWeightTextView;
    @BindView(R.id.updateUserWeightAccessory)
    ImageView updateUserWeightAccessory;
    @BindView(R.id.updateUserWeightLayout)
    RelativeLayout updateUserWeightLayout;
    @BindView(R.id.commit_data)
    TextView commitData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must follow setContentView, because it looks the bound views up in the
        // inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_info);
        ButterKnife.bind(this);
        c = Calendar.getInstance();
        // The default birth date is today's day and month, eighteen years earlier.
        year = c.get(Calendar.YEAR) - 18;
        month = c.get(Calendar.MONTH);
        day = c.get(Calendar.DAY_OF_MONTH);

        // Two fixed country entries with ids 1 and 2; the country dialog maps list position
        // straight to these indexes.
        Countrys= new ArrayList<>();
        Countrys.add(0,new CountryEntity(getString(R.string.english),1));
        Countrys.add(1,new CountryEntity(getString(R.string.france),2));
        birthDay.setText(day + "/" + (month + 1) + "/" + year);

        // Default values are shown in inches and pounds for English locales
        if(isEnglish()){
            // For 160 cm: 160 × 0.3937 × 100 = 6299.2, cast to 6299, then integer division by 100
            // gives 62. Math.floor on an already truncated int changes nothing. The waist default
            // of 80 becomes 31 the same way.
            currentTailleCM = (int) Math.floor((int)(currentTailleCM * inchCoeff * 100))/100;
            currentTourCM = (int) Math.floor((int)(currentTourCM * inchCoeff * 100))/100;
            // 52 kg × 2.2046 × 100 ≈ 11464.04, cast to 11464, then integer division by 100 gives
            // 114.
            currentPoidsKG = (int) (currentPoidsKG * lbsCoeff * 100) / 100;
        }
        // The next button parses these labels later, so their text must stay as number, space,
        // unit.
        updateUserSizeTextView.setText(currentTailleCM +" "+getString(R.string.Register_edit_height));
        updateUserWeightTextView.setText(currentPoidsKG +" "+ getString(R.string.Register_edit_weight));
        updateUserWaistTextView.setText( currentTourCM + " "+getString(R.string.Register_edit_waist));


    }

    private boolean isEnglish(){
        // From Android N the configuration holds a locale list, whose first entry is the primary
        // one; older versions expose a single locale field.
        Locale locale = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? getResources().getConfiguration().getLocales().get(0) : getResources().getConfiguration().locale;
        return locale.getLanguage().endsWith("en");
    }

    @OnClick({R.id.title_back, R.id.register_man, R.id.register_women, R.id.register_next, R.id.birth_layout,
            R.id.register_country, R.id.updateUserSizeLayout, R.id.updateUserWaistLayout, R.id.updateUserWeightLayout})
    public void onClick(View view) {
        switch (view.getId()) {

            // Bounds 0 to 4 go to the left picker, which showDialogSize hides, so only the right
            // picker's value can change.
            case R.id.updateUserSizeLayout:

                currentPicker = PICKER_TAILLE;
                final int max = 4;
                final int min = 0;
                showDialogSize(getResources().getString(R.string.taille),min,max,updateUserSizeTextView,false);

                break;
            // The waist flag gives the right picker a 0 to 200 range instead of 30 to 300.
            case R.id.updateUserWaistLayout:
                currentPicker = PICKER_TOUR;
                final int Waistmax = 2;
                final int Waistmin = 0;
                showDialogSize(getResources().getString(R.string.tour_taille),Waistmin,Waistmax,updateUserWaistTextView,true);
                break;
            case R.id.updateUserWeightLayout:
                currentPicker = PICKER_POIDS;
                showDialogWeight();

                break;
            case R.id.title_back:
                // Hides a keyboard possibly left open by the name fields before closing the
                // screen.
                InputMethodManager imm2 = (InputMethodManager) getSystemService(
                        this.INPUT_METHOD_SERVICE);
                imm2.hideSoftInputFromWindow(registerName.getWindowToken(), 0);
                finish();
                break;
            // The icons are swapped so only the chosen sex shows as active; tapping the other row
            // overwrites sex.
            case R.id.register_man:
                sex = 1;
                manImg.setImageResource(R.drawable.man_active);
                womanImg.setImageResource(R.drawable.woman);
                break;
            case R.id.register_women:
                manImg.setImageResource(R.drawable.man);
                womanImg.setImageResource(R.drawable.woman_active);
                sex = 2;
                break;
            case R.id.register_next:
                InputMethodManager imm1 = (InputMethodManager) getSystemService(
                        this.INPUT_METHOD_SERVICE);
                imm1.hideSoftInputFromWindow(registerName.getWindowToken(), 0);

                // This local shadows the day field. It holds the label text in d/m/y form, which
                // is sent unchanged.
                String day = birthDay.getText().toString();
                // The checks run in order: name, then country, then sex. The first failure shows
                // the message and returns, so nothing is sent. The family name is not checked.
                if ("".equals(registerName.getText().toString()) || registerName.getText().toString() == null) {
                    infoError.setVisibility(View.VISIBLE);
                    infoError.setText(R.string.register_mandatory_error);
                    return;
                }
                infoError.setVisibility(View.GONE);
                // countryid == 0 catches the case where a label exists but no list entry has been
                // picked.
                if ("".equals(registerCountry.getText().toString()) || registerCountry.getText().toString() == null || countryid==0) {
                    infoError.setVisibility(View.VISIBLE);
                    infoError.setText(R.string.register_mandatory_error);
                    return;
                }

                if (sex == 0) {
                    infoError.setVisibility(View.VISIBLE);
                    infoError.setText(R.string.register_mandatory_error);
                    return;
                }

                double Height;
                double Waist;
                double Weight;

                // Strip the unit suffix and convert English values back to metric
                if(isEnglish()) {
                     Height = Double.valueOf(updateUserSizeTextView.getText().toString().substring(0, updateUserSizeTextView.getText().length() - 4).trim());
                     Waist = Double.valueOf(updateUserWaistTextView.getText().toString().substring(0, updateUserWaistTextView.getText().length() - 4).trim());
                     Weight = Double.valueOf(updateUserWeightTextView.getText().toString().substring(0, updateUserWeightTextView.getText().length() - 3).trim());
                     // Multiplying and dividing by 100 cancels out. 62 in / 0.3937 ≈ 157.48 cm,
                     // and 114 lb / 2.2046 ≈ 51.71 kg.
                     Height = 100 * (Height / inchCoeff) / 100;
                     Waist = 100 * (Waist / inchCoeff) / 100;
                     Weight = Weight / lbsCoeff;
                } else {
                     Height = Double.valueOf(updateUserSizeTextView.getText().toString().substring(0, updateUserSizeTextView.getText().length() - 2).trim());
                     Waist = Double.valueOf(updateUserWaistTextView.getText().toString().substring(0, updateUserWaistTextView.getText().length() - 2).trim());
                     Weight = Double.valueOf(updateUserWeightTextView.getText().toString().substring(0, updateUserWeightTextView.getText().length() - 2).trim());
                }
                // The measurements travel as strings built by concatenation, while Country and Sex
                // travel as ints.
                Intent intent = new Intent(SetInfoActivity.this,RegisterActivity.class);
                intent.putExtra("FirstUserName",registerName.getText().toString());
                intent.putExtra("LastUserName",registerFamilyName.getText().toString());
                intent.putExtra("Height",""+Height);
                intent.putExtra("Waist",""+Waist);
                intent.putExtra("Weight",""+Weight);
                intent.putExtra("Birthday",day);
                intent.putExtra("Country",countryid);
                intent.putExtra("Sex",sex);
                startActivity(intent);
                break;
            case R.id.birth_layout:
                showDataDialog();
                break;
            case R.id.register_country:
                showConuntryList();
                break;
            default:
                break;
        }
    }

    private void showDataDialog() {
        // The listener only rewrites the label. The year, month and day fields keep their onCreate
        // values, so the picker reopens at the default date every time.
        new DatePickerDialog(SetInfoActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                birthDay.setText(dayOfMonth + "/" + (monthOfYear+1) + "/" + year);
            }
        }, year, month, day).show();
    }

    private void showConuntryList() {
        // The dialog view is inflated without a parent; AlertDialog.Builder.setView attaches it.
        View view = LayoutInflater.from(this).inflate(R.layout.country_dialog, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        RecyclerView recyclerView = (RecyclerView)view. findViewById(R.id.recycler_List);
        TextView textView = (TextView)view. findViewById(R.id.dialog_title);
        textView.setText(R.string.profile_country);
        recyclerView.setLayoutManager(mLayoutManager);

        // Each row shows the entry's name; a click position indexes Countrys directly, which stays
        // valid because the list is never changed after onCreate.
        BaseRecyclerAdapter adapter = new BaseRecyclerAdapter<CountryEntity>(this, Countrys, R.layout.country_item) {
            @Override
            protected void convert(BaseViewHolder helper, CountryEntity item) {
                helper.setText(R.id.country_name,item.getName());
            }
        };
        adapter.setOnRecyclerItemClickListener(new OnRecyclerItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                registerCountry.setText(Countrys.get(position).getName());
                // Store the id before dismissing, so a later tap on next sees a non-zero country.
                countryid=  Integer.valueOf(Countrys.get(position).getId());
                dialog.dismiss();
            }
        });
        recyclerView.setAdapter(adapter);
        builder.setView(view);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Opens a one-column picker for height or waist. onClick must set currentPicker first, because
     * both this method and the shared listener branch on it.
     */
    public void showDialogSize(String title,int mMin,int mMax,TextView textToChange,boolean isWaist) {

        View dialog = getLayoutInflater().inflate(R.layout.dialog_multiple, null);

        // The left picker gets its range, value and listener, but is hidden below together with
        // its label.
        NumberPicker dialogMultipleLeftPicker = (NumberPicker) dialog.findViewById(R.id.dialogMultipleLeftPicker);
        dialogMultipleLeftPicker.setTag(0);
        dialogMultipleLeftPicker.setMinValue(mMin);
        dialogMultipleLeftPicker.setMaxValue(mMax);
        dialogMultipleLeftPicker.setValue(currentPicker == PICKER_TAILLE ? currentTailleM : currentTourM);
        dialogMultipleLeftPicker.setWrapSelectorWheel(false);
        dialogMultipleLeftPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dialogMultipleLeftPicker.setOnValueChangedListener(onValueChangeListener);
        TextView dialogMultipleLeftTextView = (TextView) dialog.findViewById(R.id.dialogMultipleLeftTextView);
        dialogMultipleLeftTextView.setText(R.string.metres);
        dialogMultipleLeftPicker.setVisibility(View.GONE);
        dialogMultipleLeftTextView.setVisibility(View.GONE);


        NumberPicker dialogMultipleRightPicker = (NumberPicker) dialog.findViewById(R.id.dialogMultipleRightPicker);
        dialogMultipleRightPicker.setTag(1);
        // The range depends on the flag: 0 to 200 for waist, 30 to 300 for height.
        if(isWaist){
            dialogMultipleRightPicker.setMinValue(0);
            dialogMultipleRightPicker.setMaxValue(200);
        }else{
            dialogMultipleRightPicker.setMinValue(30);
            dialogMultipleRightPicker.setMaxValue(300);
        }

        // NumberPicker clamps setValue into min to max. Starting from the field means the dialog
        // reopens at the last spun value.
        dialogMultipleRightPicker.setValue(currentPicker == PICKER_TAILLE ? currentTailleCM : currentTourCM);
        dialogMultipleRightPicker.setWrapSelectorWheel(true);
        dialogMultipleRightPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dialogMultipleRightPicker.setOnValueChangedListener(onValueChangeListener);
        TextView dialogMultipleRightTextView = (TextView) dialog.findViewById(R.id.dialogMultipleRightTextView);
        dialogMultipleRightTextView.setText(R.string.Register_edit_height);

        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(title)
                .setView(dialog)
                .setNeutralButton(R.string.profile_popup_password_modify, new DialogInterface.OnClickListener() {
                    // The listener already wrote each spin into the current* fields, so this
                    // button only builds the label. If nothing was spun, the previous value is
                    // written back unchanged.
                    public void onClick(DialogInterface dialog, int whichButton) {
                    String text; if (currentPicker == PICKER_TAILLE) {
                        // currentTaille and currentTour are built by joining the two parts with a
                        // point as text, then parsing that string.
                        currentTaille = Double.parseDouble(currentTailleM + "." + currentTailleCM);
                        text = String.valueOf(currentTailleCM);
                    }
                    else {
                        currentTour = Double.parseDouble(currentTourM + "." + currentTourCM);
                        text = String.valueOf(currentTourCM);
                    }
                    text += " "; text += getString(R.string.Register_edit_height);
                    textToChange.setText(text);
                    // Resetting currentPicker to 0 makes later listener calls match no case until
                    // onClick sets it again.
                    currentPicker = 0;
                    } })
                .show();
    }

    /**
     * Opens a two-column weight picker: whole units on the left, hundreds of grams on the right.
     */
    public void showDialogWeight() {

        View dialog = getLayoutInflater().inflate(R.layout.dialog_multiple, null);

        NumberPicker dialogMultipleLeftPicker = (NumberPicker) dialog.findViewById(R.id.dialogMultipleLeftPicker);
        dialogMultipleLeftPicker.setTag(0);
        // Whole units from 1 to 300; in English the starting value is in pounds because onCreate
        // converted it.
        dialogMultipleLeftPicker.setMinValue(1);
        dialogMultipleLeftPicker.setMaxValue(300);
        dialogMultipleLeftPicker.setValue(currentPoidsKG);
        dialogMultipleLeftPicker.setWrapSelectorWheel(true);
        dialogMultipleLeftPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dialogMultipleLeftPicker.setOnValueChangedListener(onValueChangeListener);
        TextView dialogMultipleLeftTextView = (TextView) dialog.findViewById(R.id.dialogMultipleLeftTextView);
        // In English the right column carries the unit label, so the left label is just a
        // separator.
        if(!isEnglish()) {
            dialogMultipleLeftTextView.setText(R.string.Register_edit_weight);
        } else {
            dialogMultipleLeftTextView.setText(" .");
        }


        NumberPicker dialogMultipleRightPicker = (NumberPicker) dialog.findViewById(R.id.dialogMultipleRightPicker);
        dialogMultipleRightPicker.setTag(1);

        // Right picker shows hundreds of grams: 0, 100, ..., 900
        String[] values = new String[10];
        // Builds the labels 0, 100, … 900 for indexes 0 to 9. Their count must match the 0 to 9
        // range set below, or setDisplayedValues throws.
        for (int i = 0; i < values.length; i++) {
            String number = Integer.toString(i * 100);
            values[i] = number;
        }
        dialogMultipleRightPicker.setMinValue(0);
        dialogMultipleRightPicker.setMaxValue(9);
        // currentPoidsG is an index, so the default 2 shows as 200.
        dialogMultipleRightPicker.setValue(currentPoidsG);
        dialogMultipleRightPicker.setDisplayedValues(values);

        dialogMultipleRightPicker.setWrapSelectorWheel(true);
        dialogMultipleRightPicker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        dialogMultipleRightPicker.setOnValueChangedListener(onValueChangeListener);
        TextView dialogMultipleRightTextView = (TextView) dialog.findViewById(R.id.dialogMultipleRightTextView);
        if(!isEnglish()) {
            dialogMultipleRightTextView.setText(R.string.g);
        } else {
            dialogMultipleRightTextView.setText(R.string.Register_edit_weight);
        }

        new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_LIGHT)
                .setTitle(getResources().getString(R.string.poids))
                .setView(dialog)
                .setNeutralButton(R.string.profile_popup_password_modify, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // KG 52 and index 2 join as "52.2", giving 52.2. The right-hand index is
                        // used as the decimal digit, not the displayed gram value.
                        currentPoids = Float.parseFloat(currentPoidsKG + "." + currentPoidsG);
                        // %.1f under Locale.FRANCE writes "52,2". The comma is replaced to give
                        // "52.2", which the next button's Double.valueOf can parse.
                        String text = String.valueOf(String.format(Locale.FRANCE,"%.1f", currentPoids)).replace(",", ".");
                        text += " "; text += getString(R.string.Register_edit_weight);
                        updateUserWeightTextView.setText(text);
                        currentPicker = 0;
                    } })
                .show();
    }

    // Tag 0 marks the left picker, tag 1 the right one
    private NumberPicker.OnValueChangeListener onValueChangeListener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldVal, int newVal) {

            // Pickers without a tag are ignored, so casting the tag to Integer only happens on the
            // tagged dialog pickers.
            if (picker.getTag() != null) {
                int tag = (Integer) picker.getTag();

                // The branch goes by currentPicker, not by which dialog owns the picker, so a spin
                // while currentPicker is 0 is dropped.
                switch (currentPicker) {

                    case PICKER_TAILLE:
                        if (tag == 0)
                            currentTailleM = newVal;
                        else
                            currentTailleCM = newVal;
                        break;

                    case PICKER_TOUR:
                        if (tag == 0)
                            currentTourM = newVal;
                        else
                            currentTourCM = newVal;
                        break;

                    // Here newVal is the right picker's index, not the displayed gram value.
                    case PICKER_POIDS:
                        if (tag == 0)
                            currentPoidsKG = newVal;
                        else
                            currentPoidsG = newVal;
                        break;
                }
            }
        }
    };
}
