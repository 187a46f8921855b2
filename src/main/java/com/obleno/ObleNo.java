/*
 * Process-wide facade that turns each API request into a background task. Every public request
 * method builds a task object, gives it a fixed numeric id and the caller's listener, and fills in
 * its parameters, often the client serial number and token from the stored account. It then
 * submits the task to a five-thread pool and returns the same id, so the caller can match the
 * later onTaskSuccess or onTaskFailed call to the request. Account, brand, stage and device data
 * live in the shared AppConfig, which the constructor fetches once and which the brand and stage
 * setters update together with the base URL. Each request overwrites currentTask, so cancelAll can
 * reach only the most recent task directly; it then replaces the whole pool.
 */
package com.obleno;

import android.content.Context;

import com.j.a.VersionedApiTask;
import com.apicore.util.DeviceInfo;
import com.j.b.Logger;
import com.k.b.TaskListener;
import com.k.a.ApiResult;
import com.tracking.Tracker;
import com.obleno.common.AppConfig;
import com.obleno.common.data.AccountInfo;
import com.obleno.common.data.ClassEntryResult;
import com.obleno.common.data.SessionSummary;
import com.obleno.common.data.SubscribeClassInfoData;
import com.obleno.common.data.SubscribeJsonBuilder;
import com.obleno.common.task.CancelSessionTask;
import com.obleno.common.task.CheckinTask;
import com.obleno.common.task.ConfigTask;
import com.obleno.common.task.CustomerAttendTask;
import com.obleno.common.task.EnterTask;
import com.obleno.common.task.GetAttendListTask;
import com.obleno.common.task.GetClassRatingTask;
import com.obleno.common.task.GetConsultantInfoTask;
import com.obleno.common.task.GetConsultantFeedbackTask;
import com.obleno.common.task.GetEffectiveContractTask;
import com.obleno.common.task.GetEvaluationListTask;
import com.obleno.common.task.GetEvaluationListTask2;
import com.obleno.common.task.GetFreeVideoCategoryTask;
import com.obleno.common.task.GetFreeVideoListTask;
import com.obleno.common.task.GetHomeworkTask;
import com.obleno.common.task.GetMaterialInfoTask;
import com.obleno.common.task.GetMaterialsTask;
import com.obleno.common.task.GetNextSessionTask;
import com.obleno.common.task.GetPlanTask;
import com.obleno.common.task.GetSessionInfoTask;
import com.obleno.common.task.GetTimeTableTask;
import com.obleno.common.task.GetTimeTask;
import com.obleno.common.task.GetVideoRecordTask;
import com.obleno.common.task.LoginTask;
import com.obleno.common.task.NewbieCheckTask;
import com.obleno.common.task.ReserveSessionTask;
import com.obleno.common.task.SetFavoriteConsultantTask;
import com.obleno.common.task.SetRatingTask;
import com.obleno.common.task.SubmitHomeworkTask;
import com.obleno.common.task.TestErrReasonTask;
import com.obleno.common.task.TestPassTask;
import com.obleno.common.task.TrackStartTask;
import com.obleno.common.task.TutorMeetInitTask;
import com.obleno.common.task.TutorMeetLoginTask;
import com.obleno.common.task.VideoGetDetailTask;
import com.obleno.common.task.VocabularyPreviewTask;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ObleNo {
    /**
     * Volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed object rather than a partly initialised one.
     */
    private static volatile ObleNo instance = null;

    /**
     * Holds the application context rather than the one passed in, so this long-lived singleton
     * keeps no reference to an activity or other short-lived context.
     */
    Context context;

    /**
     * Shared configuration and account store; public because TrackInitCallback writes the device
     * id into it.
     */
    public AppConfig commonApi;

    /**
     * Fixed pool of five threads: up to five tasks run at once and later submissions wait in its
     * queue. cancelAll replaces it rather than reusing it.
     */
    private ExecutorService executor;

    /**
     * Refers only to the last request started, because every request method overwrites it; earlier
     * tasks that are still running are no longer referenced here.
     */
    private VersionedApiTask currentTask;

    /**
     * The pool is created here so that any request method can be called as soon as the instance
     * exists.
     */
    private ObleNo(Context context) {
        this.context = context.getApplicationContext();
        commonApi = AppConfig.getInstance(context);
        initExecutor();
    }

    /**
     * Only the first call's context matters; later calls ignore their argument and return the
     * existing instance, while every call is logged.
     */
    public static ObleNo getInstance(Context context) {
        Logger.log("MobileApi", "getInstance");
        // Checking outside the lock avoids synchronising once the instance exists; the second
        // check inside stops two threads that both saw null from each creating an instance.
        if (instance == null) {
            synchronized (ObleNo.class) {
                if (instance == null) {
                    instance = new ObleNo(context);
                }
            }
        }

        return instance;
    }

    /**
     * Called from the constructor and again from cancelAll, each time creating a new pool of five
     * threads.
     */
    private void initExecutor() {
        executor = Executors.newFixedThreadPool(5);
    }

    /**
     * Cancels the latest task with interruption and disconnects it, then shuts the pool down and
     * builds a fresh one. Without that last step, later executeOnExecutor calls would be rejected
     * by the terminated ExecutorService.
     */
    public void cancelAll() {
        if (null != currentTask) {
            currentTask.cancel(true);
            currentTask.disconnect();
        }

        // shutdownNow interrupts running workers and drops queued tasks without running them, so
        // requests still waiting in the queue never deliver a callback.
        executor.shutdownNow();
        initExecutor();
    }

    /**
     * May return null when no user is stored, which enterSession checks for; other request methods
     * read clientSn and token from it directly, so they require a stored user.
     */
    public AccountInfo getUserInfo() {
        return commonApi.getUserInfo();
    }

    public boolean isLoggedIn() {
        return AppConfig.getInstance(context).isUserApproved();
    }

    /**
     * The clear only takes lasting effect once commit runs, so the two calls stay in this order.
     */
    public void clearSession() {
        commonApi.clearUserInfo();
        commonApi.commit();
    }

    /**
     * The base URL is recomputed right after the brand changes, so requests started afterwards use
     * the new value.
     */
    public void setBrandId(String brandId) {
        commonApi.setBrandId(brandId);
        commonApi.updateBaseUrl();
    }

    public String getBrandId() {
        return commonApi.getBrandId();
    }

    /**
     * Like setBrandId, recomputes the base URL after the flag changes so later requests use the
     * matching server address.
     */
    public void setStage(boolean stage) {
        commonApi.setStage(stage);
        commonApi.updateBaseUrl();
    }

    public boolean isStage() {
        return commonApi.isStage();
    }

    /**
     * Configures the tracker before its asynchronous init. The stage flag selects mode 2,
     * otherwise 4; brand "2" or "4" selects channel 2 and any other brand channel 1. For example,
     * stage with brand "4" gives mode 2, channel 2. The result arrives later through
     * TrackInitCallback under id 1, which this method returns at once.
     */
    public int initTracker(TaskListener callback) {
        Tracker tracker = Tracker.getInstance(context);
        if (isStage()) {
            tracker.setMode(2);
        } else {
            tracker.setMode(4);
        }

        if ("2".equals(getBrandId()) || "4".equals(getBrandId())) {
            tracker.setChannel(2);
        } else {
            tracker.setChannel(1);
        }

        // The brand id string, not an account value, is passed as the tracker user id.
        tracker.setUserId(commonApi.getBrandId());

        tracker.init(new TrackInitCallback(this, callback));

        return 1;
    }

    /**
     * The request body is JSON built from the stored client serial and the class list, and the
     * token is passed separately; the stored user is read twice.
     */
    public int subscribeClasses(TaskListener callback,
                                List<SubscribeClassInfoData> dataList) {
        currentTask = new ReserveSessionTask(context);
        currentTask.setTaskId(32);
        currentTask.setListener(callback);
        ((ReserveSessionTask) currentTask).buildParams(
                SubscribeJsonBuilder.buildSubscribeClassJson(
                        getUserInfo().clientSn, dataList),
                getUserInfo().getToken());
        currentTask.executeOnExecutor(executor);
        return 32;
    }

    public int unsubscribeClasses(TaskListener callback,
                                  List<SessionSummary> sessions) {
        // Uses buildSubscribeJson with the session list, and reads the token field directly where
        // subscribeClasses calls getToken().
        currentTask = new CancelSessionTask(context);
        currentTask.setTaskId(33);
        currentTask.setListener(callback);
        ((CancelSessionTask) currentTask).buildParams(
                SubscribeJsonBuilder.buildSubscribeJson(getUserInfo().clientSn,
                        sessions), getUserInfo().token);
        currentTask.executeOnExecutor(executor);
        return 33;
    }

    /**
     * Reads nothing from the stored account here; it sends device details, this app's package name
     * and the given market string.
     */
    public int uploadDeviceInfo(TaskListener callback, String market) {
        currentTask = new TrackStartTask(context);
        currentTask.setTaskId(34);
        currentTask.setListener(callback);
        ((TrackStartTask) currentTask).buildParams(
                DeviceInfo.getDeviceInfo(context), context.getPackageName(), market);
        currentTask.executeOnExecutor(executor);
        return 34;
    }

    public int checkNewbie(TaskListener callback, int deviceType) {
        currentTask = new NewbieCheckTask(context);
        currentTask.setTaskId(39);
        currentTask.setListener(callback);
        ((NewbieCheckTask) currentTask).buildParams(deviceType);
        currentTask.executeOnExecutor(executor);
        return 39;
    }

    /**
     * The task adds its own token parameter, so only the id and listener are set here.
     */
    public int fetchServerTime(TaskListener callback) {
        currentTask = new GetTimeTask(context);
        currentTask.setTaskId(37);
        currentTask.setListener(callback);
        ((GetTimeTask) currentTask).addTokenParam();
        currentTask.executeOnExecutor(executor);
        return 37;
    }

    public int fetchNextSession(TaskListener callback) {
        currentTask = new GetNextSessionTask(context);
        currentTask.setTaskId(38);
        currentTask.setListener(callback);
        ((GetNextSessionTask) currentTask).addUserParams();
        currentTask.executeOnExecutor(executor);
        return 38;
    }

    /**
     * The only request method that checks for a missing user. With no stored user, a non-null
     * callback receives onTaskFailed with id 11 synchronously on the calling thread and no task is
     * started. With a null callback nothing happens at all, yet 11 is still returned.
     */
    public int enterSession(TaskListener callback, String sessionSn) {
        AccountInfo userInfo = commonApi.getUserInfo();
        if (userInfo == null) {
            // no stored user: report the failure without starting a task
            if (callback != null) {
                ApiResult result = new ApiResult(context);
                result.setMissingUserInfo();
                callback.onTaskFailed(11, result);
            }
        } else {
            currentTask = new EnterTask(context);
            currentTask.setTaskId(11);
            currentTask.setListener(callback);
            ((EnterTask) currentTask).addEnterParams(userInfo.clientSn, sessionSn,
                    userInfo.account, userInfo.password, userInfo.isDemo);
            currentTask.executeOnExecutor(executor);
        }
        return 11;
    }

    /**
     * The package name is sent with the credentials; SigninFragment treats the success result of
     * id 10 as an AccountInfo.
     */
    public int login(TaskListener callback, String userId, String password) {
        currentTask = new LoginTask(context);
        currentTask.setTaskId(10);
        currentTask.setListener(callback);
        ((LoginTask) currentTask).buildParams(userId, password,
                context.getPackageName());
        currentTask.executeOnExecutor(executor);
        return 10;
    }

    /**
     * The appConfig parameter is com.obleno.common.data.AppConfig, a different class from the
     * imported com.obleno.common.AppConfig, hence the fully qualified name.
     */
    public int tutorMeetLogin(TaskListener callback,
                                 ClassEntryResult classEntryResult,
                                 com.obleno.common.data.AppConfig appConfig) {
        currentTask = new TutorMeetLoginTask(context);
        currentTask.setTaskId(12);
        currentTask.setListener(callback);
        ((TutorMeetLoginTask) currentTask).buildParams(classEntryResult, appConfig);
        currentTask.executeOnExecutor(executor);
        return 12;
    }

    public int fetchMaterials(TaskListener callback, String filePath) {
        currentTask = new GetMaterialsTask(context);
        currentTask.setTaskId(13);
        currentTask.setListener(callback);
        ((GetMaterialsTask) currentTask).addMaterialsParams(filePath);
        currentTask.executeOnExecutor(executor);
        return 13;
    }

    public int fetchClassRating(TaskListener callback,
                                 String sessionSn) {
        currentTask = new GetClassRatingTask(context);
        currentTask.setTaskId(14);
        currentTask.setListener(callback);
        ((GetClassRatingTask) currentTask).addClassRatingParams(sessionSn);
        currentTask.executeOnExecutor(executor);
        return 14;
    }

    /**
     * Here the caller decides on caching; fetchMaterialInfo, queryTeacherInfo, fetchVideoRecords
     * and fetchFreeVideoCategories always enable it, and the remaining requests leave the task's
     * default.
     */
    public int fetchSessionInfo(TaskListener callback, String sessionSn,
                               boolean useCache) {
        currentTask = new GetSessionInfoTask(context);
        currentTask.setTaskId(23);
        currentTask.setUseCache(useCache);
        currentTask.setListener(callback);
        ((GetSessionInfoTask) currentTask).addSessionInfoParams(sessionSn);
        currentTask.executeOnExecutor(executor);
        return 23;
    }

    public int fetchMaterialInfo(TaskListener callback, String materialSn) {
        currentTask = new GetMaterialInfoTask(context);
        currentTask.setTaskId(24);
        currentTask.setUseCache(true);
        currentTask.setListener(callback);
        ((GetMaterialInfoTask) currentTask).addMaterialInfoParams(materialSn);
        currentTask.executeOnExecutor(executor);
        return 24;
    }

    public int queryTeacherInfo(TaskListener callback, String consultantSn) {
        currentTask = new GetConsultantInfoTask(context);
        currentTask.setTaskId(25);
        currentTask.setUseCache(true);
        currentTask.setListener(callback);
        ((GetConsultantInfoTask) currentTask).addConsultantInfoParams(consultantSn);
        currentTask.executeOnExecutor(executor);
        return 25;
    }

    /**
     * Request mode 2 is set only here, in submitHomework and in fetchConsultantFeedback; every
     * other request keeps the task's default mode.
     */
    public int setRating(TaskListener callback, String sessionSn,
                               String rating,
                               String suggestion, String compliment, boolean isContactClient) {
        currentTask = new SetRatingTask(context);
        currentTask.setRequestMode(2);
        currentTask.setTaskId(15);
        currentTask.setListener(callback);
        ((SetRatingTask) currentTask).buildParams(sessionSn, rating,
                suggestion, compliment, isContactClient);
        currentTask.executeOnExecutor(executor);
        return 15;
    }

    public int previewVocabulary(TaskListener callback, String materialSn,
                              String wordCount) {
        currentTask = new VocabularyPreviewTask(context);
        currentTask.setTaskId(16);
        currentTask.setListener(callback);
        ((VocabularyPreviewTask) currentTask).buildParams(materialSn,
                wordCount);
        currentTask.executeOnExecutor(executor);
        return 16;
    }

    public int fetchAttendList(TaskListener callback) {
        currentTask = new GetAttendListTask(context);
        currentTask.setTaskId(17);
        currentTask.setListener(callback);
        ((GetAttendListTask) currentTask).addUserParams();
        currentTask.executeOnExecutor(executor);
        return 17;
    }

    public int fetchVideoRecords(TaskListener callback, long startDate,
                              long endDate) {
        currentTask = new GetVideoRecordTask(context);
        currentTask.setTaskId(18);
        currentTask.setUseCache(true);
        currentTask.setListener(callback);
        ((GetVideoRecordTask) currentTask).addDateRangeParams(startDate, endDate);
        currentTask.executeOnExecutor(executor);
        return 18;
    }

    public int fetchFreeVideoCategories(TaskListener callback, int ratio) {
        currentTask = new GetFreeVideoCategoryTask(context);
        currentTask.setTaskId(19);
        currentTask.setUseCache(true);
        currentTask.setListener(callback);
        ((GetFreeVideoCategoryTask) currentTask).addCategoryParams(ratio);
        currentTask.executeOnExecutor(executor);
        return 19;
    }

    public int fetchFreeVideoList(TaskListener callback, int category, int userType) {
        currentTask = new GetFreeVideoListTask(context);
        currentTask.setTaskId(20);
        currentTask.setListener(callback);
        ((GetFreeVideoListTask) currentTask).addVideoListParams(category, userType);
        currentTask.executeOnExecutor(executor);
        return 20;
    }

    public int fetchPlan(TaskListener callback,
                                 long startDate, long endDate) {
        currentTask = new GetPlanTask(context);
        currentTask.setTaskId(21);
        currentTask.setListener(callback);
        ((GetPlanTask) currentTask).buildParams(getUserInfo().clientSn, startDate, endDate,
                getUserInfo().token);
        currentTask.executeOnExecutor(executor);
        return 21;
    }

    public int fetchTimeTable(TaskListener callback, int sessionType,
                                       long startDate, long endDate) {
        currentTask = new GetTimeTableTask(context);
        currentTask.setTaskId(22);
        currentTask.setListener(callback);
        ((GetTimeTableTask) currentTask).buildParams(getUserInfo().clientSn,
                sessionType, startDate, endDate, getUserInfo().token);
        currentTask.executeOnExecutor(executor);
        return 22;
    }

    /**
     * Runs GetEvaluationListTask2 under id 29, while viewVideo runs GetEvaluationListTask under id
     * 30; the two classes are distinct tasks.
     */
    public int fetchClassList(TaskListener callback, long startDate,
                                   long endDate, boolean useCache) {
        currentTask = new GetEvaluationListTask2(context);
        currentTask.setTaskId(29);
        currentTask.setUseCache(useCache);
        currentTask.setListener(callback);
        ((GetEvaluationListTask2) currentTask).addDateRangeParams(startDate,
                endDate);
        currentTask.executeOnExecutor(executor);
        return 29;
    }

    public int setFavoriteConsultant(TaskListener callback, String consultantSn,
                            int action) {
        currentTask = new SetFavoriteConsultantTask(context);
        currentTask.setTaskId(26);
        currentTask.setListener(callback);
        ((SetFavoriteConsultantTask) currentTask).buildParams(consultantSn, action);
        currentTask.executeOnExecutor(executor);
        return 26;
    }

    public int viewVideo(TaskListener callback, String sessionSn,
                              String materialSn,
                              int fileSn, String videoBrand) {
        currentTask = new GetEvaluationListTask(context);
        currentTask.setTaskId(30);
        currentTask.setListener(callback);
        ((GetEvaluationListTask) currentTask).buildParams(sessionSn, materialSn, fileSn, videoBrand);
        currentTask.executeOnExecutor(executor);
        return 30;
    }

    public int fetchVideoDetail(TaskListener callback, String fileName) {
        currentTask = new VideoGetDetailTask(context);
        currentTask.setTaskId(35);
        currentTask.setListener(callback);
        ((VideoGetDetailTask) currentTask).buildParams(fileName);
        currentTask.executeOnExecutor(executor);
        return 35;
    }

    /**
     * SigninFragment handles id 31 by loading the returned ContractInfo into PointsManager.
     */
    public int queryAccountStatus(TaskListener callback) {
        currentTask = new GetEffectiveContractTask(context);
        currentTask.setTaskId(31);
        currentTask.setListener(callback);
        ((GetEffectiveContractTask) currentTask).addContractParams(getUserInfo().clientSn,
                getUserInfo().token);
        currentTask.executeOnExecutor(executor);
        return 31;
    }

    /**
     * Overload for a passing environment test, sending the headset and microphone volumes under id
     * 28; the overload below, picked by its extra int argument, sends failure reasons under id 27.
     */
    public int sendEnvTestResult(TaskListener callback, int headsetVol, int micVol,
                                String mobileVersion) {
        currentTask = new TestPassTask(context);
        currentTask.setTaskId(28);
        currentTask.setListener(callback);
        ((TestPassTask) currentTask).buildParams(headsetVol, micVol, mobileVersion);
        currentTask.executeOnExecutor(executor);
        return 28;
    }

    public int sendEnvTestResult(TaskListener callback, int testStatus, int headsetReason,
                            int micReason, String mobileVersion) {
        currentTask = new TestErrReasonTask(context);
        currentTask.setTaskId(27);
        currentTask.setListener(callback);
        ((TestErrReasonTask) currentTask).buildParams(testStatus, headsetReason, micReason,
                mobileVersion);
        currentTask.executeOnExecutor(executor);
        return 27;
    }

    /**
     * Sends only the SDK version under id 36; fetchConfig further down is a separate request that
     * runs TutorMeetInitTask under id 41.
     */
    public int fetchConfigSetting(TaskListener callback) {
        currentTask = new ConfigTask(context);
        currentTask.setTaskId(36);
        currentTask.setListener(callback);
        ((ConfigTask) currentTask).addSdkVersion();
        currentTask.executeOnExecutor(executor);
        return 36;
    }

    public int fetchHomework(TaskListener callback, String sessionSn) {
        currentTask = new GetHomeworkTask(context);
        currentTask.setTaskId(48);
        currentTask.setListener(callback);
        ((GetHomeworkTask) currentTask).addHomeworkParams(sessionSn);
        currentTask.executeOnExecutor(executor);
        return 48;
    }

    public int submitHomework(TaskListener callback, String homeworkSn, String questions) {
        currentTask = new SubmitHomeworkTask(context);
        currentTask.setTaskId(49);
        currentTask.setRequestMode(2);

        currentTask.setListener(callback);
        ((SubmitHomeworkTask) currentTask).buildParams(homeworkSn, questions);
        currentTask.executeOnExecutor(executor);
        return 49;
    }

    public int fetchConsultantFeedback(TaskListener callback, String sessionSn) {
        currentTask = new GetConsultantFeedbackTask(context);
        currentTask.setTaskId(50);
        currentTask.setRequestMode(2);

        currentTask.setListener(callback);
        ((GetConsultantFeedbackTask) currentTask).addFeedbackParams(sessionSn);
        currentTask.executeOnExecutor(executor);
        return 50;
    }

    /**
     * Here the parameters are added before the id and listener are set; what matters is that every
     * setter runs before executeOnExecutor hands the task to the pool.
     */
    public int checkin(TaskListener callback, String sessionSn) {
        currentTask = new CheckinTask(context);
        ((CheckinTask) currentTask).addCheckinParams(sessionSn);
        currentTask.setTaskId(40);
        currentTask.setListener(callback);
        currentTask.executeOnExecutor(executor);
        return 40;
    }

    public int customerAttend(TaskListener callback, String sessionSn) {
        currentTask = new CustomerAttendTask(context);
        ((CustomerAttendTask) currentTask).addCustomerAttendParams(sessionSn);
        currentTask.setTaskId(42);
        currentTask.setListener(callback);
        currentTask.executeOnExecutor(executor);
        return 42;
    }

    /**
     * TutorMeetInitTask gets no parameters from this method.
     */
    public int fetchConfig(TaskListener callback) {
        currentTask = new TutorMeetInitTask(context);
        currentTask.setTaskId(41);
        currentTask.setListener(callback);
        currentTask.executeOnExecutor(executor);
        return 41;
    }
}
