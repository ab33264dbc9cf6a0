/*
 * Wraps the app's REST calls against one server base taken from a system property. Each public
 * method builds a parameter map, picks GET, POST, PATCH or DELETE, and hands the relative path to
 * the library HttpRequest. Response strings arrive in an anonymous HttpRequestHanderCallBack,
 * where lookups are unwrapped from the _embedded object, converted to model beans and passed to a
 * caller-supplied callback interface. Requests are signed by default, while historyStatistical and
 * synchrodata pass isSign false. Failures reach the caller only where a method overrides
 * onReqFailed.
 */
package cn.lorvebex.medicalcamera.util;

import android.content.Context;

import cn.lorvebex.dfusionlibrary.network.HttpRequest;
import cn.lorvebex.dfusionlibrary.network.HttpRequestHanderCallBack;
import cn.lorvebex.dfusionlibrary.network.HttpResponse;
import cn.lorvebex.dfusionlibrary.tool.GsonTool;
import cn.lorvebex.dfusionlibrary.tool.MapTool;
import cn.lorvebex.medicalcamera.model.Organization;
import cn.lorvebex.medicalcamera.model.Patient;
import cn.lorvebex.medicalcamera.model.RegisterUser;

import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 网络请求工具类
 */

public class HttpUtil {

    /** 服务器地址，可由系统属性 medicalcamera.server 指定 */
    private static final String SERVER = System.getProperty("medicalcamera.server", "https://service.sample-host.example/v1/");

    public static void hospitalList(Context context,final CallBackHospitalList callBack){
        // Sends a GET to organizations with no parameters, then re-serialises the _embedded
        // organizations array to JSON for Organization.toBean. Only onReqSuccess is overridden, so
        // a failed request never calls callBack.
        sendGet(context, "organizations", new HashMap<String, Object>(), new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                result = getArrayString(result,"organizations");
                List<Organization> organizations = Organization.toBean(result);
                callBack.getHospitals(organizations);
            }
        });
    }

    /**
     * 登录
     * @param context
     * @param phone
     * @param password
     * @param callBack
     */
    public static void login(Context context,String phone,String password, final CallBackRegister callBack){
        // Phone and password travel as parameters of a GET. Only the first element of
        // _embedded.users is used, and for an empty list getObjectString returns null, which is
        // then handed to RegisterUser.toBean.
        Map<String,Object> par = new HashMap<>();
        par.put("userPhoneNumber",phone);
        par.put("loginPassword",password);
        sendGet(context, "users/search/login", par, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                result = getObjectString(result,"users");
                RegisterUser registerUser = RegisterUser.toBean(result);
                callBack.getUser(registerUser);
            }
        });
    }

    public static void signupVerification(Context context,String phone, final CallBackOid callBack){
        // Looks a user up by phone number. callBack receives that user's oid, or null when toBean
        // yields null, so callers test for null to tell the two cases apart.
        Map<String,Object> par = new HashMap<>();
        par.put("userPhoneNumber",phone);
        sendGet(context, "users/search/userPhoneNumber", par, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                result = getObjectString(result,"users");
                RegisterUser registerUser = RegisterUser.toBean(result);
                if (registerUser!=null) {
                    callBack.getOid(registerUser.getOid());
                }else{
                    callBack.getOid(null);
                }
            }
        });
    }

    /**
     * 修改手机号，密码，昵称
     */
    public static void signupUpdate(Context context,Long oid,String phone,String password,String username,final CallBackNull callBack){
        // Only the non-null fields are put in the map, so the PATCH changes just what was
        // supplied, and gmtModified is always set to the current epoch milliseconds. For example,
        // passing only a password sends loginPassword and gmtModified.
        Map<String,Object> par = new HashMap<>();
        if (phone!=null){
            par.put("userPhoneNumber",phone);
        }
        if (password!=null){
            par.put("loginPassword",password);
        }
        if (username!=null){
            par.put("userName",username);
        }
        par.put("gmtModified",new Date().getTime());
        // oid is concatenated into the path as text, so a null oid becomes users/null.
        sendPatch(context, "users/"+oid, par, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                callBack.ok();
            }
        });
    }

    /**
     * 注册
     */
    public static void signupSave(Context context,RegisterUser registerUser, final CallBackNull callBack){
        // The whole RegisterUser is turned into a map by MapTool and posted to users. The response
        // body is ignored and only callBack.ok() runs.
        sendPost(context, "users", MapTool.convertToMap(registerUser), new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                callBack.ok();
            }
        });
    }

    /**
     * 填入标识查询患者
     */
    public static void patientSearch(Context context,Long userId, String identity, final CallBackPatient callBack){
        // Sends identity and userId. Only the first element of
        // _embedded.childrenGrowDevelopPhysiognomies is converted and returned.
        Map<String, Object> par = new HashMap<>();
        par.put("identity", identity);
        par.put("userId",userId);
        sendGet(context, "childrenGrowDevelopPhysiognomies/search/searchIdentity",
                par, new HttpRequestHanderCallBack() {
                    @Override
                    public void onReqSuccess(String result) {
                        result = getObjectString(result, "childrenGrowDevelopPhysiognomies");
                        Patient patient = Patient.toBean(result);
                        callBack.getPatient(patient);
                    }
                });
    }



    /**
     * 历史记录首页统计
     */
    public static void historyStatistical(Context context, Long userId, final CallBackStatistical callBack){
        Map<String, Object> par = new HashMap<>();
        par.put("userId",userId);
        // The trailing false sends this GET unsigned.
        sendGet(context, "childrenGrowDevelopPhysiognomies/search/statistics", par, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Counts are reported only when all three keys are present, and any missing
                    // key gives 0,0,0. If parsing throws, the trace is printed and callBack is not
                    // invoked.
                    if (jsonObject.has("infoCount")&&jsonObject.has("checkCount")&&jsonObject.has("pictureCount")){
                        callBack.getStatistical(jsonObject.getInt("infoCount"),jsonObject.getInt("checkCount"),jsonObject.getInt("pictureCount"));
                    }else{
                        callBack.getStatistical(0,0,0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onReqFailed(Context context, String str) {
                System.out.println(str);
                // A failed request prints the message and reports 0,0,0, so the caller still
                // receives numbers on this path.
                callBack.getStatistical(0,0,0);
            }
        },false);
    }

    /**
     * 历史记录分页查询
     */
    public static void historyQuery(Context context, Long userId,int page,int size, Map<String,Object> condition, final CallBackPatientList callBack){
        Map<String, Object> par = new HashMap<>();
        par.put("userId",userId);
        par.put("page",page);
        par.put("size",size);
        // The condition map is nested inside the parameters as is, and encoding it is left to
        // HttpRequest.sendGet. page and size pass through unchanged.
        par.put("condition",condition);

        sendGet(context, "childrenGrowDevelopPhysiognomies/search/history", par, new HttpRequestHanderCallBack() {

            @Override
            public void onReqSuccess(String result) {
                // The list and the total both come from the same response string: the patients
                // from _embedded, and the total through HttpResponse.getTotal.
                String patients = getArrayString(result,"childrenGrowDevelopPhysiognomies");
                List<Patient> patientList = Patient.toBeanList(patients);
                int total = HttpResponse.getTotal(result);
                callBack.getPatients(patientList,total);
            }

            @Override
            public void onReqFailed(Context context, String str) {
                // super runs first, so the library's default failure handling still happens before
                // callBack.onFail().
                super.onReqFailed(context, str);
                callBack.onFail();
            }
        });
    }

    /**
     * 删除患者或者子数据
     * @param position 需要删除的子数据
     */
    public static void historyDelete(Context context, Patient patient,int position, final CallBackNull callBack){

        // When section02 holds exactly one entry, the whole record is deleted instead of patched
        // and position is not used. For example, one entry with position 0 sends DELETE
        // childrenGrowDevelopPhysiognomies/{oid}.
        if (patient.getSection02().size()==1){
            sendDelete(context, "childrenGrowDevelopPhysiognomies/" + patient.getOid(), new HttpRequestHanderCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    callBack.ok();
                }
            });
        }else{
            Map<String,Object> par = new HashMap<>();
            // This mutates the caller's own Patient list before sending, so the local object
            // changes whether or not the PATCH succeeds. For example, three entries with position
            // 1 send entries 0 and 2 as section02.
            patient.getSection02().remove(position);
            par.put("section02",patient.getSection02());
            // ConstantUtil.user must be set here. These fields and the cached device map record
            // who made the change and from which device.
            par.put("modifiedUserId",ConstantUtil.user.getOid());
            par.put("modifiedUserName",ConstantUtil.user.getUserName());
            par.put("modifiedOrganizationId",ConstantUtil.user.getUserOrganizationId());
            par.put("modifiedOrganizationName",ConstantUtil.user.getUserOrganizationName());
            par.put("gmtModified",new Date().getTime());
            par.put("modifiedDevice",ConstantUtil.device(context));
            sendPatch(context, "childrenGrowDevelopPhysiognomies/" + patient.getOid(), par, new HttpRequestHanderCallBack() {
                @Override
                public void onReqSuccess(String result) {
                    callBack.ok();
                }
            });
        }
    }

    /**
     * 上传文件
     */
    public static void uploadFiles(Context context, List<File> files,String organizationUuid,String patientUuid, final CallBackSynchrodataFile callBack){
        Map<String,String> par = new HashMap<>();
        par.put("organizationUUID",organizationUuid);
        par.put("patientUUID",patientUuid);

        // Calls HttpRequest.upload directly with the full URL SERVER + "files", unlike the helpers
        // below that pass base and path separately. The files go under the name files, with the
        // two UUIDs as string parameters.
        HttpRequest.upload(context,SERVER + "files",files,"files", par, new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                // The response body is parsed through a Gson TypeToken into a List<String>, which
                // is handed to onSuccess.
                List<String> objects = GsonTool.fromJson(result, new TypeToken<List<String>>(){
                }.getType());
                callBack.onSuccess(objects);
            }

            @Override
            public void onReqFailed(Context context, String str) {
                System.out.println(str);
                callBack.onFail();
            }
        });
    }

    /**
     * 同步数据
     */
    public static void synchrodata(Context context, Patient patient, final CallBackSynchrodataData callBack){
        // Sends the entire Patient, converted to a map, as an unsigned PATCH. Success passes
        // nothing back, and failure prints the message and then calls onFail.
        sendPatch(context, "childrenGrowDevelopPhysiognomies/synchronization", MapTool.convertToMap(patient), new HttpRequestHanderCallBack() {
            @Override
            public void onReqSuccess(String result) {
                callBack.onSuccess();
            }

            @Override
            public void onReqFailed(Context context, String str) {
                System.out.println(str);
                callBack.onFail();
            }
        },false);
    }


    //数据解析Object
    private static String getObjectString(String result,String type) {
        // Returns the first element of _embedded[type] re-serialised as JSON, or null for an empty
        // list. The unchecked casts assume the key holds a list of maps.
        Map<String, Object> objectMap = getEmbeddedMapObject(result);
        List<Object> objects = (List<Object>) objectMap.get(type);
        if (objects.size()>0) {
            return MapTool.convertToJson((Map<String, Object>) objects.get(0));
        }else{
            return null;
        }
    }

    //数据解析Array
    private static String getArrayString(String result,String type){
        Map<String, Object> objectMap = getEmbeddedMapObject(result);
        // Uses the same unwrapping but keeps the whole list, re-serialised to JSON for the bean
        // list converters.
        List<Object> objects = (List<Object>) objectMap.get(type);
        return MapTool.convertToJson(objects);
    }

    //提取_embedded内嵌字段
    private static Map<String, Object> getEmbeddedMapObject(String result){
        // Parses the body and then converts its _embedded value to a map, so both getters rely on
        // responses shaped like {"_embedded":{"users":[...]}}.
        Map<String, Object> map = MapTool.convertToMap(result);
        return MapTool.convertToMap(map.get("_embedded"));
    }

    // get请求
    private static void sendGet(Context context, final String url,
                                final Map<String, Object> parameters, final HttpRequestHanderCallBack httpCallBack) {
        // The default GET is signed, passing isSign true.
        sendGet(context, url, parameters, httpCallBack, true);
    }

    //get 请求
    private static void sendGet(final Context context, String url,
                               final Map<String, Object> parameters,
                               HttpRequestHanderCallBack callBack, boolean isSign) {
        HttpRequest.sendGet(context, SERVER, url, parameters, callBack, isSign);
    }

    //post 请求
    private static void sendPost(final Context context, final String url,
                                 final Map<String, Object> parameters, final HttpRequestHanderCallBack httpCallBack) {
        // POST always passes isSign true; there is no unsigned variant.
        HttpRequest.sendPost(context, SERVER, url, parameters, httpCallBack,
                true);
    }

    private static void sendPatch(final Context context, final String url,
                                  final Map<String, Object> parameters,
                                  final HttpRequestHanderCallBack httpCallBack) {
        // The default PATCH is signed, and only synchrodata uses the unsigned overload.
        sendPatch(context, url, parameters, httpCallBack, true);
    }

    //patch 请求
    private static void sendPatch(final Context context, final String url,
                                  final Map<String, Object> parameters,
                                  final HttpRequestHanderCallBack httpCallBack, boolean isSign) {
        HttpRequest.sendPatch(context, SERVER, url, parameters, httpCallBack,
                isSign);
    }

    //delete 请求
    private static void sendDelete(final Context context, final String url,
                                   final HttpRequestHanderCallBack httpCallBack) {
        // DELETE sends no parameters and always passes isSign true.
        HttpRequest.sendDelete(context, SERVER, url, httpCallBack, true);
    }

    public interface CallBackHospitalList{
        void getHospitals(List<Organization> organizations);
    }

    public interface CallBackOid{
        void getOid(Long oid);
    }

    public interface CallBackRegister{
        void getUser(RegisterUser registerUser);
    }

    //回调函数
    public interface CallBackNull {
        void ok();
    }

    public interface CallBackPatient{
        void getPatient(Patient patient);
    }

    public interface CallBackPatientList{
        void getPatients(List<Patient> patients,int total);
        /**
         * Of the methods above, only historyQuery's failure handler calls this.
         */
        void onFail();
    }

    public interface CallBackSynchrodataFile {
        void onSuccess(List<String> paths);
        /**
         * Called from uploadFiles' failure handler after the message is printed.
         */
        void onFail();
    }

    public interface CallBackSynchrodataData {
        void onSuccess();
        void onFail();
    }

    public interface CallBackStatistical {
        /**
         * Receives 0,0,0 when a key is missing or the request fails, and real counts only when all
         * three keys exist.
         */
        void getStatistical(int infoCount, int checkCount, int pictureCount);
    }
}
