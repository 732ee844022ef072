/*
 * Wraps the user, follow, comment, like and message endpoints as static calls. Each call builds a
 * request, adds it to a shared RequestQueue and reports the result through a listener interface.
 * Every call uses a POST JsonObjRequest except the background upload, which sends a
 * MultipartRequest. On a network error, each call first runs
 * RequestErrorHelper.onNetworkConnectError and then calls the listener's failure callback. The
 * fetch calls report a null parse result from ResponseParserHelper as onErrorResponse(null). The
 * list calls page with a minId cursor: the caller sends one, and the next one, read from the
 * reply, comes back in the callback.
 */
package com.minenix.manager;

import android.os.Bundle;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.minenix.app.AppCtx;
import com.minenix.eventbus.AddAttendersSuccessEvent;
import com.minenix.eventbus.CancelAttendersSuccessEvent;
import com.minenix.helper.RequestErrorHelper;
import com.minenix.helper.ResponseParserHelper;
import com.minenix.http.JsonObjRequest;
import com.minenix.http.MultipartRequest;
import com.minenix.model.Attender;
import com.minenix.model.Comment;
import com.minenix.model.Follower;
import com.minenix.model.LikeUser;
import com.minenix.model.OwnUser;
import com.minenix.model.User;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class UserManager {
    /**
     * Fetched from AppCtx by whichever method runs first, then reused by all of them.
     */
    private static RequestQueue requestQueue;

    /**
     * onErrorResponse here, as in the other listener interfaces below, can receive null when the
     * reply parsed to nothing, so implementations must not assume a VolleyError is present.
     */
    public interface OnGetUserListener {
        void onGetUser(User user);

        void onErrorResponse(VolleyError error);
    }

    public interface OnGetOwnUserListener {
        void onGetOwnUser(OwnUser user);

        void onErrorResponse(VolleyError error);
    }

    /**
     * getUserList delivers its results here, as ResponseParserHelper.getUserList built them for
     * the requested type.
     */
    public interface onGetUserListListener {
        void onGetUserList(List<User> userList);

        void onErrorResponse(VolleyError error);
    }

    /**
     * The minId in the callback is the cursor read from the reply; pass it back as minId to fetch
     * the next page.
     */
    public interface OnGetAttenderListListener {

        void OnGetAttenderList(List<Attender> attenders, String minId);

        void onErrorResponse(VolleyError error);
    }


    /**
     * Both the follower list and the follower-message list report here, parsing the same Follower
     * model from different endpoints.
     */
    public interface OnGetFollowerListListener {

        void OnGetFollowerList(List<Follower> followers, String minId);

        void onErrorResponse(VolleyError error);
    }


    /**
     * The like list, the per-work like detail and the like-message list all report here.
     */
    public interface OnGetLikeListListener {

        void OnGetLikeList(List<LikeUser> likeUsers, String minId);

        void onErrorResponse(VolleyError error);
    }


    /**
     * 获取其他用户信息
     */
    public static void getOtherUserInfo(long hisUserId, final OnGetUserListener listener) {
        if (requestQueue == null) {
            requestQueue = AppCtx.getInstance().getRequestQueue();
        }

        // Posts hisUserId and parses the data object of the reply as a User.
        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "http://app.sample-api.example/api/user/his", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("UserManager", "getOtherUserInfo ---------------- response : " + jsonObject);
                User user = ResponseParserHelper.getDataObj(User.class, jsonObject);
                // A null result from getDataObj is reported as onErrorResponse(null), which
                // callers can tell apart from the VolleyError passed on a network failure.
                if (user == null) {
                    listener.onErrorResponse(null);
                } else {
                    listener.onGetUser(user);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                RequestErrorHelper.onNetworkConnectError();
                listener.onErrorResponse(volleyError);
            }
        });

        Map<String, String> map = new HashMap<String, String>();
        map.put("hisUserId", hisUserId + "");
        request.addParams(map);
        requestQueue.add(request);
    }

    /**
     * 添加关注
     */
    public static void addAttender(String attenderId, int type,String remarkName, final ProductManager.OnGetSucceedListener listener) {
        if (requestQueue == null) {
            requestQueue = AppCtx.getInstance().getRequestQueue();
        }

        // Success is judged by ResponseParserHelper.isSuccessed rather than by parsing data. The
        // listener may be null; the request still runs, but then no callback is made and no event
        // is posted, because the post sits inside the listener check.
        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "http://app.sample-api.example/api/attender/add", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("UserManager", "addAttender ---------------- response : " + jsonObject);
                boolean isSuccess = ResponseParserHelper.isSuccessed(jsonObject);
                if (listener != null) {
                    if (isSuccess) {
                        // The event is posted before listener.onSuccess is called.
                        EventBus.getDefault().post(new AddAttendersSuccessEvent());
                        listener.onSuccess();
                    } else {
                        listener.onFailed();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                RequestErrorHelper.onNetworkConnectError();
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });

        Map<String, String> map = new HashMap<String, String>();
        // attenderId and remarkName are put in as given, with no string conversion, so a null
        // remarkName goes into the map as null; only type is converted.
        map.put("attenderId", attenderId);
        map.put("type", type + "");
        map.put("remarkName", remarkName);
        request.addParams(map);
        requestQueue.add(request);

    }

    /**
     * 取消关注
     */
    public static void cancelAttender(long attenderId, final ProductManager.OnGetSucceedListener listener) {
        if (requestQueue == null) {
            requestQueue = AppCtx.getInstance().getRequestQueue();
        }

        // Works like addAttender, but uses the cancel endpoint and CancelAttendersSuccessEvent.
        // Here attenderId is a long, and no type or remark is sent.
        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "http://app.sample-api.example/api/attender/cancel", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("UserManager", "cancelAttender ---------------- response : " + jsonObject);
                boolean isSuccess = ResponseParserHelper.isSuccessed(jsonObject);
                if (listener != null) {
                    if (isSuccess) {
                        EventBus.getDefault().post(new CancelAttendersSuccessEvent());
                        listener.onSuccess();
                    } else {
                        listener.onFailed();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                RequestErrorHelper.onNetworkConnectError();
                if (listener != null) {
                    listener.onFailed();
                }
            }
        });

        Map<String, String> map = new HashMap<String, String>();
        map.put("attenderId", attenderId + "");
        request.addParams(map);
        requestQueue.add(request);

    }

    /**
     * 根据userId获取他的关注列表
     */
    public static void getAttenderList(long userId, String minId, final OnGetAttenderListListener listener) {
        if (requestQueue == null) {
            requestQueue = AppCtx.getInstance().getRequestQueue();
        }

        // Fetches one page of Attender records for userId, using minId as the page cursor.
        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "http://app.sample-api.example/api/attender/my", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("UserManager", "getAttenderList ---------------- response : " + jsonObject);
                // A null list is reported as an error. An empty list still counts as success and
                // is delivered with its minId.
                List<Attender> attenders = ResponseParserHelper.getDataList(Attender.class, jsonObject);
                if (attenders == null) {
                    listener.onErrorResponse(null);
                } else {
                    // This local minId shadows the parameter and holds the cursor returned by the
                    // server, not the one that was sent.
                    String minId = ResponseParserHelper.getMinId(jsonObject);
                    listener.OnGetAttenderList(attenders, minId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                RequestErrorHelper.onNetworkConnectError();
                listener.onErrorResponse(volleyError);
            }
        });

        Map<String, String> params = new HashMap<>();
        params.put("userId", userId + "");
        // minId is put in unchanged; no default is substituted when it is null.
        params.put("minId", minId);
        request.addParams(params);
        requestQueue.add(request);
    }

    /**
     * 根据userId获取Ta的粉丝列表
     */
    public static void getFollowerList(long userId, String minId, final OnGetFollowerListListener listener) {
        if (requestQueue == null) {
            requestQueue = AppCtx.getInstance().getRequestQueue();
        }

        // Follows the same steps as getAttenderList, against the follower endpoint and parsing
        // Follower records.
        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "http://app.sample-api.example/api/follower/my", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("UserManager", "getFollowerList ---------------- response : " + jsonObject);
                List<Follower> followers = ResponseParserHelper.getDataList(Follower.class, jsonObject);
                if (followers == null) {
                    listener.onErrorResponse(null);
                } else {
                    String minId = ResponseParserHelper.getMinId(jsonObject);
                    listener.OnGetFollowerList(followers, minId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                RequestErrorHelper.onNetworkConnectError();
                listener.onErrorResponse(volleyError);
            }
        });

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId + "");
        params.put("minId", minId);
        request.addParams(params);
        requestQueue.add(request);
    }


    /**
     * 获取粉丝消息,粉丝
     */
    public static void getFollowerMessageList(String minId, final OnGetFollowerListListener listener) {
        if (requestQueue == null) {
            requestQueue = AppCtx.getInstance().getRequestQueue();
        }

        // Reads follower messages from the message endpoint, which is shared with the comment and
        // like messages. The type field selects this kind, and the results come back through the
        // same callback as the follower list.
        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "http://app.sample-api.example/api/message/my", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("UserManager", "getFollowerMessageList ---------------- response : " + jsonObject);
                List<Follower> followers = ResponseParserHelper.getDataList(Follower.class, jsonObject);
                if (followers == null) {
                    listener.onErrorResponse(null);
                } else {
                    String minId = ResponseParserHelper.getMinId(jsonObject);
                    listener.OnGetFollowerList(followers, minId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                RequestErrorHelper.onNetworkConnectError();
                listener.onErrorResponse(volleyError);
            }
        });

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "4");//type=4，粉丝消息
        params.put("minId", minId);
        request.addParams(params);
        requestQueue.add(request);
    }

    /**
     * 获取我的评论列表
     */
    public static void getUserComment(long userId, String minId, final CommentManager.OnGetCommentListListener listener) {
        if (requestQueue == null) {
            requestQueue = AppCtx.getInstance().getRequestQueue();
        }

        // Note that userId is sent under the key toUserId.
        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "http://app.sample-api.example/api/opus/comment/my", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("UserManager", "getUserComment ---------------- response : " + jsonObject);
                List<Comment> comments = ResponseParserHelper.getDataList(Comment.class, jsonObject);
                if (comments == null) {
                    listener.onErrorResponse(null);
                } else {
                    String minId = ResponseParserHelper.getMinId(jsonObject);
                    listener.onGetComment(comments, minId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                RequestErrorHelper.onNetworkConnectError();
                listener.onErrorResponse(volleyError);
            }
        });

        Map<String, String> params = new HashMap<String, String>();
        params.put("toUserId", userId + "");
        params.put("minId", minId);
        request.addParams(params);
        requestQueue.add(request);
    }

    /**
     * Reads comment messages from the shared message endpoint with type 3; no user id is sent.
     */
    public static void getUserCommentMessage(String minId, final CommentManager.OnGetCommentListListener listener) {
        if (requestQueue == null) {
            requestQueue = AppCtx.getInstance().getRequestQueue();
        }

        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "http://app.sample-api.example/api/message/my", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("UserManager", "getUserCommentMessage ---------------- response : " + jsonObject);
                List<Comment> comments = ResponseParserHelper.getDataList(Comment.class, jsonObject);
                if (comments == null) {
                    listener.onErrorResponse(null);
                } else {
                    String minId = ResponseParserHelper.getMinId(jsonObject);
                    listener.onGetComment(comments, minId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                RequestErrorHelper.onNetworkConnectError();
                listener.onErrorResponse(volleyError);
            }
        });

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "3");//type=3，评论消息
        params.put("minId", minId);
        request.addParams(params);
        requestQueue.add(request);
    }

    /**
     * Uses the same endpoint as getUserComment, but filters by opusId instead of toUserId; both
     * results reach onGetComment.
     */
    public static void getCommentMessageDetailList(String minId, long opusId, final CommentManager.OnGetCommentListListener listener) {
        if (requestQueue == null) {
            requestQueue = AppCtx.getInstance().getRequestQueue();
        }

        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "http://app.sample-api.example/api/opus/comment/my", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("UserManager", "getCommentMessageDetailList ---------------- response : " + jsonObject);
                List<Comment> comments = ResponseParserHelper.getDataList(Comment.class, jsonObject);
                if (comments == null) {
                    listener.onErrorResponse(null);
                } else {
                    String minId = ResponseParserHelper.getMinId(jsonObject);
                    listener.onGetComment(comments, minId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                RequestErrorHelper.onNetworkConnectError();
                listener.onErrorResponse(volleyError);
            }
        });

        Map<String, String> params = new HashMap<String, String>();
        params.put("opusId", opusId + "");
        params.put("minId", minId);
        request.addParams(params);
        requestQueue.add(request);
    }

    /**
     * Fetches one page of LikeUser records for userId from the opusLike endpoint.
     */
    public static void getLikeList(long userId, String minId, final OnGetLikeListListener listener) {
        if (requestQueue == null) {
            requestQueue = AppCtx.getInstance().getRequestQueue();
        }

        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "http://app.sample-api.example/api/opus/opusLike", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("UserManager", "getLikeList ---------------- response : " + jsonObject);
                List<LikeUser> likeUsers = ResponseParserHelper.getDataList(LikeUser.class, jsonObject);
                if (likeUsers == null) {
                    listener.onErrorResponse(null);
                } else {
                    String minId = ResponseParserHelper.getMinId(jsonObject);
                    listener.OnGetLikeList(likeUsers, minId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                RequestErrorHelper.onNetworkConnectError();
                listener.onErrorResponse(volleyError);
            }
        });

        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId + "");
        params.put("minId", minId);
        request.addParams(params);
        requestQueue.add(request);
    }

    /**
     * Uses the same endpoint and parsing as getLikeList, keyed by opusId instead of userId.
     */
    public static void getLikeMessageDetailList(String minId, long opusId, final OnGetLikeListListener listener) {
        if (requestQueue == null) {
            requestQueue = AppCtx.getInstance().getRequestQueue();
        }

        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "http://app.sample-api.example/api/opus/opusLike", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("UserManager", "getLikeMessageDetailList ---------------- response : " + jsonObject);
                List<LikeUser> likeUsers = ResponseParserHelper.getDataList(LikeUser.class, jsonObject);
                if (likeUsers == null) {
                    listener.onErrorResponse(null);
                } else {
                    String minId = ResponseParserHelper.getMinId(jsonObject);
                    listener.OnGetLikeList(likeUsers, minId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                RequestErrorHelper.onNetworkConnectError();
                listener.onErrorResponse(volleyError);
            }
        });

        Map<String, String> params = new HashMap<String, String>();
        params.put("opusId", opusId + "");
        params.put("minId", minId);
        request.addParams(params);
        requestQueue.add(request);
    }

    /**
     * Reads like messages from the shared message endpoint with type 2, parsed as LikeUser
     * records.
     */
    public static void getLikeMessageList(String minId, final OnGetLikeListListener listener) {
        if (requestQueue == null) {
            requestQueue = AppCtx.getInstance().getRequestQueue();
        }

        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "http://app.sample-api.example/api/message/my", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("UserManager", "getLikeMessageList ---------------- response : " + jsonObject);
                List<LikeUser> likeUsers = ResponseParserHelper.getDataList(LikeUser.class, jsonObject);
                if (likeUsers == null) {
                    listener.onErrorResponse(null);
                } else {
                    String minId = ResponseParserHelper.getMinId(jsonObject);
                    listener.OnGetLikeList(likeUsers, minId);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                RequestErrorHelper.onNetworkConnectError();
                listener.onErrorResponse(volleyError);
            }
        });

        Map<String, String> params = new HashMap<String, String>();
        params.put("type", "2");//type=2，点赞消息
        params.put("minId", minId);
        request.addParams(params);
        requestQueue.add(request);
    }

    /**
     * Fetches the OwnUser profile. The only field sent is the device token held by AppCtx.
     */
    public static void getOwnUserInfo(final OnGetOwnUserListener listener) {

        if (requestQueue == null) {
            requestQueue = AppCtx.getInstance().getRequestQueue();
        }

        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, "http://app.sample-api.example/api/user/my", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("UserManager", "getOwnUserInfo ---------------- response : " + jsonObject);
                OwnUser user = ResponseParserHelper.getDataObj(OwnUser.class, jsonObject);
                if (user == null) {
                    listener.onErrorResponse(null);
                } else {
                    listener.onGetOwnUser(user);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                RequestErrorHelper.onNetworkConnectError();
                listener.onErrorResponse(volleyError);
            }
        });

        Map<String, String> map = new HashMap<String, String>();
        map.put("umengToken", AppCtx.getInstance().getUmengDeviceToken());
        request.addParams(map);
        requestQueue.add(request);
    }

    /**
     * Posts to a URL the caller supplies. type decides both which form fields are sent and how
     * ResponseParserHelper.getUserList reads the reply.
     */
    public static void getUserList(final int type, int pn, int ps, String content, String URL, final onGetUserListListener listener) {
        if (requestQueue == null) {
            requestQueue = AppCtx.getInstance().getRequestQueue();
        }

        JsonObjRequest request = new JsonObjRequest(Request.Method.POST, URL, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("UserManager", "getUserList ---------------- response : " + jsonObject);
                List<User> list = ResponseParserHelper.getUserList(jsonObject, type);
                if (list == null) {
                    listener.onErrorResponse(null);
                } else {
                    listener.onGetUserList(list);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                RequestErrorHelper.onNetworkConnectError();
                listener.onErrorResponse(volleyError);
            }
        });

        // type 2 searches by keyword
        if (type == 2) {
            // For example, type 2 with pn 1, ps 20 and content "abc" posts pn=1, ps=20, kw=abc,
            // and no type field.
            Map<String, String> map = new HashMap<String, String>();
            map.put("pn", pn + "");
            map.put("ps", ps + "");
            map.put("kw", content);
            request.addParams(map);
        } else {
            // Every other type sends pn, ps and the type itself; content is ignored.
            Map<String, String> map = new HashMap<String, String>();
            map.put("pn", pn + "");
            map.put("ps", ps + "");
            map.put("type", type + "");
            request.addParams(map);

        }
        requestQueue.add(request);
    }

    /**
     * Uploads the image under the multipart field "bg" with no other form fields. Unlike
     * addAttender, this method calls the listener without a null check.
     */
    public static void uploadUserBg(File bg, final ProductManager.OnGetSucceedListener listener) {
        if (requestQueue == null) {
            requestQueue = AppCtx.getInstance().getRequestQueue();
        }

        Bundle bundle = new Bundle();
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                RequestErrorHelper.onNetworkConnectError();
                listener.onFailed();
            }
        };
        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Log.i("UserManager", "uploadUserBg ------------------ response : " + jsonObject);
                boolean isSuccess = ResponseParserHelper.isSuccessed(jsonObject);
                if (isSuccess) {
                    listener.onSuccess();
                } else {
                    listener.onFailed();
                }
            }
        };
        // No retry policy, cache flag or tag is set here, so whatever defaults MultipartRequest
        // carries apply, and cancelUpload cannot reach this request.
        MultipartRequest request = new MultipartRequest("http://app.sample-api.example/api/user/changeBg", errorListener, responseListener, "bg", bg, bundle) {
            @Override
            protected void deliverResponse(JSONObject response) {
                super.deliverResponse(response);
            }
        };

        requestQueue.add(request);
    }

}
