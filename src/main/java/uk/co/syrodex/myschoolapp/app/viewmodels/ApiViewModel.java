/*
 * Runs each server call on AsyncTask's shared thread pool and posts the result to a LiveData, so
 * each method returns at once and observers get the answer later on the main thread. School lists
 * become SchoolBrief lists and a single school becomes a School; a failed call posts null. Each
 * kind of load has its own LiveData, so one load's answer cannot overwrite another's. postValue
 * delivers only the latest value, so when two posts land before the main thread runs, only the
 * second one is seen.
 */
package uk.co.syrodex.myschoolapp.app.viewmodels;

import android.app.Application;
import android.os.AsyncTask;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.tordaren.uitoolkit2.models.Reply;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import uk.co.syrodex.myschoolapp.app.R;
import uk.co.syrodex.myschoolapp.app.api.MSAApi;
import uk.co.syrodex.myschoolapp.app.models.School;
import uk.co.syrodex.myschoolapp.app.models.SchoolBrief;

/**
 * Calls the school server off the main thread and posts each answer to its LiveData. A load that
 * fails posts null.
 */
public class ApiViewModel extends AndroidViewModel {
  private final MSAApi mApi;
  private final MutableLiveData<Reply> mCheckVersionReply = new MutableLiveData<>();
  private final MutableLiveData<School> mSchoolInfo = new MutableLiveData<>();
  private final MutableLiveData<List<SchoolBrief>> mSchoolBrief = new MutableLiveData<>();
  private final MutableLiveData<List<SchoolBrief>> mSchoolBriefLoad = new MutableLiveData<>();
  private final MutableLiveData<List<SchoolBrief>> mSchoolBriefLoadFS = new MutableLiveData<>();

  public ApiViewModel(@NonNull Application application) {
    super(application);
    mApi = new MSAApi(application);
  }

  public MutableLiveData<Reply> getCheckVersionReply() {
    return mCheckVersionReply;
  }

  public MutableLiveData<School> getSchoolInfo() {
    return mSchoolInfo;
  }

  /** The schools of this build's group. */
  public MutableLiveData<List<SchoolBrief>> getSchoolBrief() {
    return mSchoolBrief;
  }

  /** All schools. */
  public MutableLiveData<List<SchoolBrief>> getSchoolBriefLoad() {
    return mSchoolBriefLoad;
  }

  /** The Flying Start schools of a post code. */
  public MutableLiveData<List<SchoolBrief>> getSchoolBriefLoadFS() {
    return mSchoolBriefLoadFS;
  }

  public void checkVersion() {
    // Posts the raw Reply, so an observer can read its status and JSON, including a failed call
    // whose JSON is null.
    AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> mCheckVersionReply.postValue(mApi.checkVersion()));
  }

  public void loadData() {
    AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> mSchoolBriefLoad.postValue(toBriefs(mApi.doLoadSchools())));
  }

  public void loadDataGroups(String postCode) {
    // The group id is read on the calling thread, and the lambda captures it.
    int groupId = getApplication().getResources().getInteger(R.integer.school_group_id);
    AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> mSchoolBrief.postValue(toBriefs(mApi.doLoadSchoolGroup(groupId, postCode))));
  }

  public void loadDataFlyingStart(String postCode) {
    AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> mSchoolBriefLoadFS.postValue(toBriefs(mApi.doLoadFlyingStart(postCode))));
  }

  public void loadSchoolInfo(int schoolId) {
    AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
      Reply reply = mApi.doLoadSchoolInfo(schoolId);
      // A successful reply's data is cast to a JSON object to build the School; a failed call
      // posts null.
      mSchoolInfo.postValue(reply.mStatus ? new School((JSONObject) reply.mData) : null);
    });
  }

  /**
   * Maps a reply whose data is a JSON array to briefs in array order, each with school_order left
   * at 0; a failed reply gives null, so observers can tell a failure from an empty list. Example:
   * an array of three school objects gives three briefs.
   */
  private static List<SchoolBrief> toBriefs(Reply reply) {
    if (!reply.mStatus) {
      return null;
    }
    JSONArray array = (JSONArray) reply.mData;
    List<SchoolBrief> briefs = new ArrayList<>();
    for (int i = 0; i < array.length(); i++) {
      briefs.add(new SchoolBrief(array.optJSONObject(i)));
    }
    return briefs;
  }
}
