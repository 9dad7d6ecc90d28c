/*
 * Lets the user pick a school and opens it. The picker is either an auto-complete dropdown or, in
 * group mode, a text field that filters a ListView. onCreate builds the views and observes the
 * ApiViewModel's LiveData. onResume decides from intent flags, the stored school_id and resources
 * whether to open a school directly, load a school list, or first check the app version. Replies
 * flow from the observers into the list and school handlers. A school with an entry password goes
 * through querySchoolPassword before registerOrLogin stores its id and starts SchoolActivity.
 * mSchool and mSelectedSchool are shared by these steps and kept across recreation.
 */
package uk.co.syrodex.myschoolapp.app;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.tordaren.uitoolkit2.Logger;
import com.tordaren.uitoolkit2.models.Reply;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

import uk.co.syrodex.myschoolapp.app.db.MSA2Database;
import uk.co.syrodex.myschoolapp.app.db.MSAStore;
import uk.co.syrodex.myschoolapp.app.localization.Translation;
import uk.co.syrodex.myschoolapp.app.models.School;
import uk.co.syrodex.myschoolapp.app.models.SchoolBrief;
import uk.co.syrodex.myschoolapp.app.models.SchoolEntity;
import uk.co.syrodex.myschoolapp.app.util.DialogUtils;
import uk.co.syrodex.myschoolapp.app.util.FileCacheUtils;
import uk.co.syrodex.myschoolapp.app.util.FileUtils;
import uk.co.syrodex.myschoolapp.app.viewmodels.ApiViewModel;

/**
 * Lets the user select a school, checks the school entry password where one is required
 * and then opens the selected school.
 */
public class LoginActivity extends AppCompatActivityExt2 implements View.OnClickListener {
  /**
   * Intent extra keys read in onCreate; absent extras leave the flags false and changeSchoolId at
   * -1.
   */
  public static final String BUNDLE_ADD_SCHOOL_FLAG = "add_school_flag";
  public static final String BUNDLE_CHANGE_SCHOOL_FLAG = "change_school_flag";
  public static final String BUNDLE_POSTCODE = "postcode";
  public static final String BUNDLE_CHANGE_SCHOOL_ID = "change_school_id";
  public static final String BUNDLE_SCHOOL_BRIEF_LIST = "school_brief_list";
  private static final String TAG = LoginActivity.class.getSimpleName();
  /**
   * Used for the saved-state entry, the add-mode result extra and the SchoolActivity extra alike.
   */
  private static final String BUNDLE_SCHOOL = "school";
  private static final String BUNDLE_SCHOOL_BRIEF = "school_brief";
  private AutoCompleteTextView mSchoolSelect;
  /**
   * Full school details set by loadSchoolInfoReply; null until a school info reply arrives.
   */
  private School mSchool;
  /**
   * Brief chosen in either picker, or read from the database in onResume; cleared again whenever
   * the group search text changes.
   */
  private SchoolBrief mSelectedSchool;

  private boolean addSchoolFlag = false;
  private boolean changeSchoolFlag = false;
  private int changeSchoolId = -1;
  private String postCode;
  /**
   * Replaced, not merged, by each list reply.
   */
  private List<SchoolBrief> mList;
  private SchoolArrayAdapter mAdapter;
  private SchoolAdapterExt mAdapterList;

  private LinearLayout mSchoolGroupContainer;
  private EditText mSchoolGroupName;
  private ListView mSchoolGroupList;
  /**
   * Backing list of mAdapterList, whose contents change with every filter; the unfiltered set
   * lives inside SchoolAdapterExt.
   */
  private List<SchoolBrief> mListExt;

  private Translation translation;
  private ApiViewModel mApiModel;

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Both are kept so a password check still has a school id after recreation:
    // checkSchoolPassword falls back to mSelectedSchool when mSchool is null.
    outState.putParcelable(BUNDLE_SCHOOL, mSchool);
    outState.putParcelable(BUNDLE_SCHOOL_BRIEF, mSelectedSchool);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    getSupportActionBar().hide();

    mApiModel = new ViewModelProvider(this).get(ApiViewModel.class);
    // Observers are tied to this activity's lifecycle, and LiveData calls them on the main thread.
    // Null values are ignored, and the list observers also ignore empty lists, so an empty reply
    // leaves the current list as it is.
    mApiModel.getCheckVersionReply().observe(this, (reply) -> {
      if (reply != null) {
        checkVersionResponse(reply);
      }
    });

    mApiModel.getSchoolInfo().observe(this, (school) -> {
      if (school != null) {
        loadSchoolInfoReply(school);
      }
    });

    // getSchoolBrief feeds the group list; getSchoolBriefLoad and getSchoolBriefLoadFS feed the
    // flat dropdown adapter.
    mApiModel.getSchoolBrief().observe(this, (list) -> {
      if ((list != null) && (list.size() > 0)) {
        loadDataGroupsReply(list);
      }
    });

    mApiModel.getSchoolBriefLoad().observe(this, (list) -> {
      if ((list != null) && (list.size() > 0)) {
        loadDataReply(list);
      }
    });

    mApiModel.getSchoolBriefLoadFS().observe(this, (list) -> {
      if ((list != null) && (list.size() > 0)) {
        loadDataReplyFlyingStart(list);
      }
    });

    ImageView background = findViewById(R.id.background);
    if (background != null) {
      String authorityProvider = getResources().getString(R.string.authority_provider);
      // Both branches load the same image, so the background is set for every authority_provider
      // value except the second one compared here.
      if (!TextUtils.isEmpty(authorityProvider) && authorityProvider.equals("com.msa2.mainapp.app")) {
        Glide.with(this).asBitmap().load(R.drawable.school_selection_background).into(background);
      } else if (TextUtils.isEmpty(authorityProvider) || !authorityProvider.equals("com.myschoolapp.gamta.app")) {
        Glide.with(this).asBitmap().load(R.drawable.school_selection_background).into(background);
      }
    }

    AppDefinition def = AppDefinition.getInstance();
    translation = def.getCurrentTranslation();
    Logger.logInfo("" + translation.get_enter_pin_request());

    Intent extras = getIntent();
    if (extras != null) {
      addSchoolFlag = extras.getBooleanExtra(BUNDLE_ADD_SCHOOL_FLAG, false);
      changeSchoolFlag = extras.getBooleanExtra(BUNDLE_CHANGE_SCHOOL_FLAG, false);
      changeSchoolId = extras.getIntExtra(BUNDLE_CHANGE_SCHOOL_ID, -1);
      postCode = extras.getStringExtra(BUNDLE_POSTCODE);
    }

    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    // Restored selections survive recreation, but onResume still runs its routing afterwards.
    if (savedInstanceState != null) {
      mSchool = savedInstanceState.getParcelable(BUNDLE_SCHOOL);
      mSelectedSchool = savedInstanceState.getParcelable(BUNDLE_SCHOOL_BRIEF);
    }
    if (mList == null) {
      mList = new ArrayList<>();
    }

    mSchoolGroupContainer = findViewById(R.id.school_group);
    mSchoolGroupName = findViewById(R.id.select_school_edit);
    mSchoolGroupList = findViewById(R.id.select_school_list);

    mSchoolSelect = findViewById(R.id.select_school);
    // Group mode is on when the school_group_id resource is above 0. It shows a text field over
    // its own ListView, filtered through SchoolAdapterExt. mAdapter is still built here because
    // loadDataReply and loadDataReplyFlyingStart write to it in either mode.
    if (useGroups()) {
      mSchoolGroupName.setHint("Please select a centre");

    } else {
      mSchoolSelect.setHint(translation.getPleaseSelectSchool());
    }
    if (useGroups()) {
      mSchoolGroupContainer.setVisibility(View.VISIBLE);
      mSchoolSelect.setVisibility(View.GONE);
      mAdapter = new SchoolArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, mList);
      mListExt = new ArrayList<>();
      mAdapterList = new SchoolAdapterExt(this, mListExt);
      mSchoolGroupList.setAdapter(mAdapterList);


      // Focus and click both reveal the list; only picking an item hides it again.
      mSchoolGroupName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          int nVis = mSchoolGroupList.getVisibility();
          if (hasFocus) {
            // show the school list
            if (nVis == View.GONE)
              mSchoolGroupList.setVisibility(View.VISIBLE);
          }
        }
      });
      mSchoolGroupName.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          int nVis = mSchoolGroupList.getVisibility();
          if (nVis == View.GONE) {
            mSchoolGroupList.setVisibility(View.VISIBLE);
          }
        }
      });
      mSchoolGroupName.addTextChangedListener(new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence strText, int i, int i1, int i2) {
          // Any edit reveals the list, hides the select button and drops the selection, so the
          // button shows only after an item is tapped.
          int nVis =mSchoolGroupList.getVisibility();
          if (nVis == View.GONE) {
            mSchoolGroupList.setVisibility(View.VISIBLE);
          }
          setVisibility(R.id.select_button, false);
          mSelectedSchool = null;

          // capture text below for search
          String strFilter = mSchoolGroupName.getText().toString();
          mAdapterList.filter(strFilter);

        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
      });

      mSchoolGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
          // Position indexes the current filtered items, not the full list.
          SchoolBrief school = mAdapterList.getItem(position);
          if (school != null)
          {
            // setText fires onTextChanged, which clears mSelectedSchool, hides the button, reveals
            // the list and filters to this name. The hide, show and assignment must therefore
            // follow it, or the selection would be lost.
            mSchoolGroupName.setText(school.school_name);
            mSchoolGroupList.setVisibility(View.GONE);
            setVisibility(R.id.select_button, true);
            mSelectedSchool = school;
          }
        }
      });

    } else {
      mSchoolGroupContainer.setVisibility(View.GONE);
      mSchoolSelect.setVisibility(View.VISIBLE);
      mAdapter = new SchoolArrayAdapter(this, android.R.layout.simple_list_item_1, android.R.id.text1, mList);
      mSchoolSelect.setAdapter(mAdapter);

      mSchoolSelect.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
          // Index into the adapter's current suggestions, which mAdapter supplies to the dropdown.
          mSelectedSchool = mAdapter.getItem(i);
          setVisibility(R.id.select_button, true);
        }
      });
    }
    if (!useGroups()) {
      // A threshold of 1 starts suggestions from the first typed character. The touch listener
      // opens the full dropdown on any touch and returns false, so normal focus and cursor
      // handling still runs.
      mSchoolSelect.setThreshold(1);
      mSchoolSelect.setOnTouchListener(new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
          mSchoolSelect.showDropDown();
          return false;
        }
      });
    }

    setVisibilityInv(R.id.select_button, false);
    // setVisibility(R.id.select_button, true) is called from the pickers once a school is chosen.
    setOnClick(R.id.select_button, this);
    findViewById(R.id.cant_find).setOnClickListener(this);

    ((TextView) findViewById(R.id.cant_find)).setText(translation.getCant_find_school());
    String authorityProvider = getResources().getString(R.string.authority_provider);
    // The cant-find link stays visible only when authority_provider equals this exact value.
    if (TextUtils.isEmpty(authorityProvider) || !authorityProvider.equals("com.msa2.mainapp.app"))
      findViewById(R.id.cant_find).setVisibility(View.INVISIBLE);
  }
  /**
   * Reads the school_group_id integer resource on every call; any value above 0 turns group mode
   * on, while 0 or below keeps the flat dropdown.
   */
  public boolean useGroups() {
    int id_group = this.getResources().getInteger(R.integer.school_group_id);
    if (id_group > 0)
      return true;
    return false;
  }
  @Override
  protected void onResume() {
    super.onResume();
    // Runs on every resume, including the return from SchoolActivity, so this routing repeats.
    // Example: with addSchoolFlag set and a stored id of 12, schoolId becomes null and the group
    // list is loaded.
    if (useGroups()) {
      Integer schoolId = getConfigValI("school_id");

      if (addSchoolFlag && schoolId != null)
        schoolId = null;

      if (changeSchoolFlag && (changeSchoolId > 0))
        schoolId = changeSchoolId;
      // An id with no stored brief falls through to loadDataGroups; the return skips that list
      // load when a stored school is opened.
      if (schoolId != null) {
        SchoolBrief schoolBrief = getDatabase().selectSchoolBriefById(schoolId);
        if (schoolBrief != null) {
          if (schoolBrief.has_entry_password) {
            // Set before the check because mSchool may still be null, and checkSchoolPassword then
            // takes the id from mSelectedSchool. A null password always shows the dialog here.
            mSelectedSchool = schoolBrief;
            final Integer id = schoolId;
            querySchoolPassword(null, () ->
            {
              loadSchoolInfo(id);
            });
          } else {
            loadSchoolInfo(schoolId);
          }
          return;
        }
      }
      loadDataGroups(postCode);
    } else {
      // With either flag the version check is skipped; otherwise checkVersionResponse calls
      // handleSchoolSelection once the reply arrives.
      if (changeSchoolFlag || addSchoolFlag) {
        handleSchoolSelection();
      } else {
        mApiModel.checkVersion();
      }
    }
  }

  /**
   * Decides what to open outside group mode. A school_id resource other than -1 fixes the school
   * and hides the picker. Otherwise changeSchoolId (when changing and not negative) or the stored
   * school_id is opened, unless in add mode. Failing that, the list is fetched only if none is
   * loaded yet. Example: add mode with stored id 7 and an empty mList calls loadData.
   */
  private void handleSchoolSelection() {
    int id_school = this.getResources().getInteger(R.integer.school_id);
    if (id_school != -1) {
      /* Specific school */
      findViewById(R.id.select_school).setVisibility(View.INVISIBLE);
      loadSchoolInfo(id_school);
    } else {
      /* Selection requested */
      Integer schoolId;
      if (changeSchoolFlag && (changeSchoolId >= 0)) {
        schoolId = changeSchoolId;
      } else {
        schoolId = getConfigValI("school_id");
      }

      if ((schoolId != null) && !addSchoolFlag) {
        loadSchoolInfo(schoolId);
      } else {
        if (mList.isEmpty()) {
          loadData();
        }
      }
    }
  }

  /**
   * Numbers school_order in list order from nStart + 1, so nStart 0 over three items gives 1, 2,
   * 3. A null or empty list is left untouched.
   */
  public static void setSchoolOrder(List<SchoolBrief> res, int nStart)
  {
    if (res != null) {
      if (res.size() > 0) {
        int index = nStart+1;
        for (SchoolBrief s : res) {
          s.school_order = index;
          index++;
        }
      }
    }
  }
  /**
   * Linear search returning the first brief with a matching school_id, or null for a null list, an
   * empty list or no match.
   */
  public SchoolBrief findSchoolInList (List<SchoolBrief> res,int nId)
  {
    if (res == null)
      return null;
    if (res.size() == 0)
      return null;
    for (SchoolBrief s:res)
    {
      if (s.school_id == nId)
        return s;
    }
    return null;
  }
  /**
   * Deletes stored briefs whose ids are absent from schools. The stored list is fetched, each
   * incoming id is struck from it, and what remains is deleted one by one. An empty schools list
   * first deletes every stored brief; a null list changes nothing.
   */
  public void deleteUnused(List<SchoolBrief> schools) {
    MSAStore store = MSA2Database.get(this).msa2Store();
    if (schools == null)
      return;

    if (schools.size() == 0) {
      store.deleteAllSchoolBrief();
    }

    // get all current schools database
    List<SchoolBrief> current = store.selectAllSchoolBrief();

    if ((current != null) && (current.size() > 0)) {
      for (SchoolBrief school:schools)
      {
        // found is an element of current itself, so remove drops that very entry.
        SchoolBrief found = findSchoolInList(current,school.school_id);
        if (found != null)
          current.remove(found);
      }
    }

    for (SchoolBrief school:current)
    {
        store.deleteSchoolBrief(school);
    }
  }
  public void loadDataFlyingStart(String post_code) {
    mApiModel.loadDataFlyingStart(post_code);
  }

  /**
   * Replaces the group list contents. The addAll override also resets the unfiltered copy that
   * filter() works from. The list is numbered and stored in place of the briefs stored before, so
   * that onResume finds a stored school of the group.
   */
  public void loadDataGroupsReply(List<SchoolBrief> response) {
    mList = response;
    // Numbering comes before the insert so the stored rows carry school_order. Deleting first
    // leaves the table holding only this reply's schools.
    setSchoolOrder(mList, 0);
    deleteUnused(mList);
    getDatabase().insertAllSchoolBrief(mList);
    mAdapterList.clear();
    if (mList != null) {
        mAdapterList.addAll(mList);
        mAdapterList.notifyDataSetChanged();
    }
  }

  public void loadDataGroups(String post_code) {
    mApiModel.loadDataGroups(post_code);
  }


  /**
   * Passes the flat list to mAdapter through addAllExt. The Handler is created on the main thread,
   * where LiveData delivers, so the delayed focus and dropdown run there too.
   */
  public void loadDataReply(List<SchoolBrief> response) {
    mList = response;
    mAdapter.addAllExt(response);
    mAdapter.notifyDataSetChanged();
    // The dropdown opens 500 ms later, and only outside group mode.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        int id_group = getResources().getInteger(R.integer.school_group_id);
        if (id_group <= 0) {
          mSchoolSelect.setFocusableInTouchMode(true);
          mSchoolSelect.requestFocus();
          mSchoolSelect.showDropDown();
        }
      }
    }, 500);
  }

  /**
   * Same as loadDataReply, except the delayed step opens the dropdown without requesting focus.
   */
  public void loadDataReplyFlyingStart(List<SchoolBrief> response) {
    mList = response;
    mAdapter.addAllExt(response);
    mAdapter.notifyDataSetChanged();
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        int id_group = getResources().getInteger(R.integer.school_group_id);
        if (id_group <= 0)
        {
          mSchoolSelect.showDropDown();
        }
      }
    }, 500);
  }

  public void loadData() {
    mApiModel.loadData();
  }

  /**
   * In add mode the school is returned to the caller with RESULT_OK and the stored school_id is
   * left unchanged. Otherwise the school is opened, after its password check where it has one.
   */
  private void loadSchoolInfoReply(School school) {
    mSchool = school;
    if (addSchoolFlag) {
      Intent extra = new Intent();
      extra.putExtra(BUNDLE_SCHOOL, mSchool);
      setResult(RESULT_OK, extra);
      finish();
    } else {
      // The password is checked each time a school that has one opens. A stored password is
      // checked without showing the dialog.
      if (mSchool.has_entry_password) {
        String schoolPassword = getConfigValS("school_password");
        // A non-null value skips the dialog. With nothing stored and no school change, an empty
        // value is checked directly, and a rejection leads to the retry dialog. When changing
        // school with nothing stored, null keeps the dialog.
        if ((schoolPassword == null) && !changeSchoolFlag) {
          schoolPassword = "";
        }
        querySchoolPassword(schoolPassword, () -> registerOrLogin());
      } else {
        registerOrLogin();
      }
    }
  }


  private void loadSchoolInfo(final int schoolId) {
    mApiModel.loadSchoolInfo(schoolId);
  }

  /**
   * Saves school_id, and clears the file cache when the school differs from the one stored before.
   * Inserts a SchoolEntity only the first time a school id is seen. The brief goes under "school"
   * and the full School under "ui". The brief is null when the school was opened from a stored or
   * fixed id rather than picked.
   */
  private void registerOrLogin() {
    /* Remember the previously selected school */
    Integer oldSchoolId = getConfigValI("school_id");
    // oldSchoolId is read before this write, so the comparison below sees the previous school.
    setConfigValI("school_id", mSchool.school_id);
    if ((oldSchoolId == null) || !oldSchoolId.equals(mSchool.school_id)) {
      /* Clear cache if previously not logged in or logged in with another school */
      FileCacheUtils.clearCache(this);
    }
    MSAStore store = MSA2Database.get(MSAApplication.getInstance().getApplicationContext()).msa2Store();
    SchoolEntity schoolEntity = store.selectSchoolEntityById(mSchool.school_id);
    if (schoolEntity == null) {
      store.insertSchoolEntity(new SchoolEntity(mSchool.school_id, mSchool.school_name));
    }
    Intent intent = new Intent(this, SchoolActivity.class);
    intent.putExtra(BUNDLE_SCHOOL, mSelectedSchool);
    intent.putExtra("ui", mSchool);
    startActivity(intent);
  }

  /**
   * Clears the external document folder, finishes this activity and restarts from SplashActivity,
   * passing the full school under "ui".
   */
  public void loginUser() {
    FileUtils.clearExternalDocumentFolder(this);
    finish();
    Intent intent = new Intent(this, SplashActivity.class);
    intent.putExtra("ui", mSchool);
    startActivity(intent);
  }

  @Override
  public void onClick(View view) {
    if (view.getId() == R.id.select_button) {
      if (mSelectedSchool != null) {
        // The password is checked before the school info is loaded, so only a confirmed password
        // leads to loadSchoolInfo.
        if (mSelectedSchool.has_entry_password) {
          querySchoolPassword(null, () -> loadSchoolInfo(mSelectedSchool.school_id));
        } else {
          loadSchoolInfo(mSelectedSchool.school_id);
        }
      } else {
        DialogUtils.showDialog(this, translation.getErrorAlert(), translation.getPleaseSelectSchool(), translation.getOk(), null);
      }
    } else if (view.getId() == R.id.cant_find) {
      DialogUtils.showDialog(this, "", translation.getCant_find_school_message(), translation.getOk(), null);
    }
  }

  /**
   * A non-null password is checked at once; null opens the dialog and checks what was typed.
   * onCorrectPassword runs only after the server confirms. Every retry comes back here with null,
   * so retries always show the dialog.
   */
  private void querySchoolPassword(String password, Runnable onCorrectPassword) {
    if (password != null) {
      handleSchoolPasswordCheck(password, onCorrectPassword);
    } else {
      showPasswordDialog(typed -> {
        handleSchoolPasswordCheck(typed, onCorrectPassword);
      });
    }
  }

  private void handleSchoolPasswordCheck(final String password, final Runnable onCorrectPassword) {
    checkSchoolPassword(password, (correct) ->
    {
      // Saved before the outcome is used, for correct and rejected answers alike;
      // loadSchoolInfoReply reads it back as school_password.
      setConfigValS("school_password", password);
      if (correct) {
        onCorrectPassword.run();
      } else {
        // Retry asks again with the dialog. Cancel has no listener, so nothing further runs and
        // the school is not opened.
        DialogUtils.createDialog(this, translation.getIncorrectPassword(), translation.getSchoolPassIncorrect(), translation.getRetry(),
                (di, i) -> querySchoolPassword(null, onCorrectPassword),
                translation.getCancel(), null).show();
      }
    });
  }

  /**
   * Builds the prompt around an inflated EditText with masked text input. OK passes the trimmed
   * text to the listener, so typing "  abc " passes "abc". Cancel only dismisses the dialog.
   */
  private void showPasswordDialog(PasswordDialogListener listener) {
    EditText editText = (EditText) getLayoutInflater().inflate(R.layout.dialog_school_password, null, false);
    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setView(editText);
    builder.setPositiveButton(translation.getOk(), ((dialogInterface, i) -> listener.onPasswordEntered(editText.getText().toString().trim())));
    builder.setTitle(translation.getAlert());
    builder.setMessage(translation.getAccessRestricted());
    builder.setNegativeButton(translation.getCancel(), null);
    builder.create().show();
    editText.requestFocus();
  }

  /**
   * Sends the school id and password on the thread pool, using mSchool's id when loaded and
   * mSelectedSchool's otherwise; an exception becomes a null reply. On the main thread the
   * progress view is hidden. The listener hears true only when status is true and mData is a
   * Boolean true; a null reply, false status or null data counts as incorrect. Nothing is reported
   * once the activity is finishing.
   */
  private void checkSchoolPassword(final String password, final SchoolPasswordCheckListener listener) {
    setVisibility(R.id.progress, true);
    new AsyncTask<Void, Void, Reply>() {
      @Override
      protected Reply doInBackground(Void... args) {
        try {
          return getApi().doCheckEntryPassword(String.valueOf(mSchool != null ? mSchool.school_id : mSelectedSchool.school_id), password);
        } catch (Exception e) {
          Log.e(TAG, "Cannot check school password", e);
          return null;
        }
      }

      @Override
      protected void onPostExecute(Reply reply) {
        LoginActivity.this.setVisibility(R.id.progress, false);
        if (!isFinishing()) {
          listener.onPasswordChecked((reply != null) && reply.getStatus() && ((reply.mData) != null) && ((Boolean) reply.mData));
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Checks the version directly through getApi on a background thread. Success runs
   * onSuccessListener. A failed reply carrying a JSON "message" shows it in an uncancellable
   * warning, and any other outcome shows the generic error. OK on either dialog starts the check
   * again.
   */
  private void checkVersion(Runnable onSuccessListener) {
    setVisibility(R.id.progress, true);
    new AsyncTask<Void, Void, Reply>() {
      @Override
      protected Reply doInBackground(Void... args) {
        return getApi().checkVersion();
      }

      @Override
      protected void onPostExecute(Reply reply) {
        LoginActivity.this.setVisibility(R.id.progress, false);
        if (!isFinishing()) {
          if (reply != null) {
            if (reply.mStatus) {
              onSuccessListener.run();
              return;
            } else {
              JSONObject json = reply.getJson();
              if (json != null) {
                String message = json.optString("message", null);
                if (message != null) {
                  new AlertDialog.Builder(LoginActivity.this)
                          .setTitle(R.string.dialog_warning)
                          .setMessage(message)
                          .setPositiveButton(R.string.ok, ((dialogInterface, i) -> {
                            checkVersion(onSuccessListener);
                          }))
                          .setCancelable(false)
                          .show();
                  return;
                }
              }
            }
          }

          DialogUtils.showDialog(LoginActivity.this,
                  translation.getErrorAlert(),
                  translation.getErrorAlertMessage(),
                  translation.getOk(),
                  (di, i) -> {
                    checkVersion(onSuccessListener);
                  });
        }
      }
    }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
  }

  /**
   * Handles the reply from the view model's version check. Success goes straight to
   * handleSchoolSelection. A failure with a JSON "message" shows it in an uncancellable warning,
   * and a null reply or one without a message shows the generic error. OK on either dialog
   * continues to handleSchoolSelection rather than retrying; nothing happens once the activity is
   * finishing.
   */
  private void checkVersionResponse(Reply reply) {
    if (!isFinishing()) {
      if (reply != null) {
        if (reply.mStatus) {
          handleSchoolSelection();
          return;
        } else {
          JSONObject json = reply.getJson();
          if (json != null) {
            String message = json.optString("message", null);
            if (message != null) {
              new AlertDialog.Builder(LoginActivity.this)
                      .setTitle(R.string.dialog_warning)
                      .setMessage(message)
                      .setPositiveButton(R.string.ok, ((dialogInterface, i) -> {
                        handleSchoolSelection();
                      }))
                      .setCancelable(false)
                      .show();
              return;
            }
          }
        }
      }

      DialogUtils.showDialog(LoginActivity.this,
              translation.getErrorAlert(),
              translation.getErrorAlertMessage(),
              translation.getOk(),
              (di, i) -> {
                handleSchoolSelection();
              });
    }
  }

  private void checkVersionAsync() {

  }

  /**
   * Receives the trimmed text from the password dialog's OK button.
   */
  interface PasswordDialogListener {
    void onPasswordEntered(String password);
  }

  /**
   * Receives the result of checkSchoolPassword, which is true only for a confirmed password.
   */
  interface SchoolPasswordCheckListener {
    void onPasswordChecked(boolean correct);
  }

  /**
   * Group-mode adapter that shows each school_name in a one-line row and supports substring
   * search. Its live items are what the ListView shows and what getItem indexes, while list holds
   * the full set last given to addAll. filter rebuilds the live items from list.
   */
  public class SchoolAdapterExt extends ArrayAdapter<SchoolBrief> {
    /**
     * Unfiltered copy that only addAll writes, so clear() and filter() leave it intact.
     */
    private List<SchoolBrief> list= new ArrayList<>();
    public SchoolAdapterExt(Context context, List<SchoolBrief> schools) {
      super(context, 0, schools);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // Reuses convertView when one is given and writes the name into the standard text1 view.
      SchoolBrief schoolBrief = getItem(position);
      if (convertView == null) {
        convertView = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
      }
      TextView tvName = convertView.findViewById(android.R.id.text1);
      tvName.setText(schoolBrief.school_name);
      return convertView;
    }
    @Override
    public SchoolBrief getItem(int position)
    {
      // Reads from the current filtered items, matching the ListView positions.
      return super.getItem(position);
    }

    @Override
    public void addAll(Collection<? extends SchoolBrief> collection) {
      // The live items and the unfiltered copy receive the same schools. filter calls
      // super.addAll, so its results never overwrite this copy.
      super.addAll(collection);
      list.clear();
      list.addAll(collection);

    }
    public void filter(String strText)
    {
      // Null or empty text restores the full copy. Otherwise only schools whose name contains the
      // text, ignoring case, are kept, and entries with a null or empty name are skipped. Example:
      // "oak" keeps "Oakwood Primary" and "Broad Oak" but not "Elm Grove".
      if ((strText == null)||(strText.length() == 0))
      {
        super.clear();
        super.addAll(list);
        notifyDataSetChanged();
        return;
      }
      List<SchoolBrief> filtered=new ArrayList<>();
      for (SchoolBrief g:list)
      {
        if ((g.school_name != null) && (g.school_name.length() > 0))
        {
          String n = g.school_name.toLowerCase();
          if (n.contains(strText.toLowerCase()))
          {
            filtered.add(g);
          }
        }
      }
      super.clear();
      super.addAll(filtered);
      notifyDataSetChanged();
    }
  }
}
