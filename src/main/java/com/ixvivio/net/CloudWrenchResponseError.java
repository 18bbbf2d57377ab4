/*
 * Wraps a failed request, either a server envelope with a non-zero code or a thrown exception, and
 * turns it into a user-facing string resource. getCaseMessage prefers the envelope's message. For
 * exceptions it maps the top-level exception type, then the deepest cause, and falls back to an
 * unknown-error string. showToast and showHintView both display that message.
 */
package com.ixvivio.net;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.ixvivio.R;
import com.ixvivio.view.HintView;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import java.net.MalformedURLException;

import org.json.JSONException;

/**
 * 修车大师网络请求错误类
 */
public class CloudWrenchResponseError {

    /**
     * Each constructor sets exactly one of these two fields.
     */
    private CloudWrenchResponse response;
    private Throwable exception;

    public CloudWrenchResponseError(Throwable exception) {
        this.exception = exception;
    }

    public CloudWrenchResponseError(CloudWrenchResponse response) {
        this.response = response;
    }

    public Throwable getException() {
        return exception;
    }


    public boolean isTicketDisabled() {
        return response != null && response.isTicketDisabled();
    }

    /**
     * Follows getCause to the end of the chain, so A caused by B caused by C yields C; returns
     * null for envelope errors.
     */
    private Throwable getCause() {
        Throwable cause = null;
        if (exception != null) {
            Throwable tempThrowable;
            cause = exception;
            while ((tempThrowable = cause.getCause()) != null) {
                cause = tempThrowable;
            }
        }
        return cause;
    }


    public String getCaseMessage(Context context) {
        String message;

        if (response != null) {
            message = response.getMessage(context);
        } else {
            // The top-level exception is tried first, so a Volley error type wins over whatever it
            // wraps.
            message = getMessageByCauseException(context, exception);

            if (message == null) {
                message = getMessageByCauseException(context, getCause());
            }

            if (message == null) {
                message = context.getString(R.string.requestFailed_unknown);
            }
        }

        return message;
    }

    private String getMessageByCauseException(Context context, Throwable cause) {
        String message;
        if (cause == null) {
            message = null;
        } else if (cause instanceof ServerError) {
            message = context.getString(R.string.requestFailed_serverError);
        } else if (cause instanceof MalformedURLException) {
            message = context.getString(R.string.requestFailed_malformedURL);
        } else if (cause instanceof NoConnectionError) {
            // Finer messages are chosen by matching text inside the exception message; any other
            // message falls back to the general no-connection string.
            String errorMessage = cause.getMessage();
            if (errorMessage != null && errorMessage.contains("Connection refused")) {
                message = context.getString(R.string.requestFailed_connectionRefused);
            } else if (errorMessage != null && errorMessage.contains("Permission denied")) {
                message = context.getString(R.string.requestFailed_permissionDenied);
            } else {
                message = context.getString(R.string.requestFailed_noConnection);
            }
        } else if (cause instanceof TimeoutError) {
            message = context.getString(R.string.requestFailed_connectionTimeout);
        } else if (cause instanceof JSONException) {
            message = context.getString(R.string.requestFailed_jsonException);
        } else if (cause instanceof JsonSyntaxException) {
            // Gson's JsonSyntaxException extends JsonParseException, so it must be tested before
            // the parent type to get its own string.
            message = context.getString(R.string.requestFailed_jsonSyntaxException);
        } else if (cause instanceof JsonParseException) {
            message = context.getString(R.string.requestFailed_jsonParseException);
        } else {
            // Unknown types give null so the caller tries the root cause next, then the
            // unknown-error string.
            message = null;
        }
        return message;
    }


    /**
     * 以 Toast 方式显示请求错误
     *
     * @param context Context
     */
    public void showToast(Context context) {
        // Toast needs a Looper thread, which fits callbacks that arrive on the main thread.
        Toast.makeText(context, getCaseMessage(context), Toast.LENGTH_SHORT).show();
    }


    public void showHintView(HintView hintView, View.OnClickListener retryClickListener) {
        // Strings are resolved through the hint view's own context.
        hintView.failed().message(getCaseMessage(hintView.getContext())).retryButtonClick(retryClickListener).show();
    }
}
