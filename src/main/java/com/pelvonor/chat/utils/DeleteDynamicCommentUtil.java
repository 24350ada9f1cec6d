/*
 * Deletes a comment on a dynamic post through the backend. A loading popup is shown and a Volley
 * GET request goes to the delete-comment API. On a non-error reply, a success toast appears and
 * the optional callback runs. The popup is hidden after both success and error replies.
 */
package com.pelvonor.chat.utils;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.quavovia.huadeng.R;

public class DeleteDynamicCommentUtil {

    private DeleteDynamicCommentUtil(){}

    public static void deleteComment(final Context context, Object uid, Object dynamicId, final DeleteSuccessCallback callback){
        PopLoading.getInstance().setText("处理中").show(context);

        // uid goes in as "id" and dynamicId as "comment_id"; for example, 5 and 9 give
        // "&id=5&comment_id=9".
        String url = ApiUtils.getApiDynamicDeleteComment("&id="+uid+"&comment_id="+dynamicId);
        JsonObjectRequest request = new JsonObjectRequest(url, null, object -> {
            // Only a reply that showErrorCode does not flag shows the toast and calls back; a null
            // callback is skipped.
            if (!MySingleton.showErrorCode(context, object)){
                ToastUtils.getInstance().showToast(context, context.getResources().getString(R.string.delete_success));
                if(null!=callback) callback.onSuccess();
            }
            // Hidden after either branch of the error check.
            PopLoading.getInstance().hide(context);
        }, error -> {
            MySingleton.showVolleyError(context, error);
            PopLoading.getInstance().hide(context);
        });

        // 5000 ms timeout, up to 3 retries, default backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * Takes no arguments; it only tells the caller that the server accepted the delete.
     */
    public interface DeleteSuccessCallback{
        void onSuccess();
    }
}
