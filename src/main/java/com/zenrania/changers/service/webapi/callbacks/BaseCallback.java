package com.zenrania.changers.service.webapi.callbacks;

import com.zenrania.changers.data.web.errorhandling.ApiError;
import com.zenrania.changers.data.web.errorhandling.ErrorInfo;
import com.zenrania.changers.data.web.shared.GsonProvider;
import com.zenrania.changers.data.web.shared.ResponseData;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The callback of the app's requests that answer in a ResponseData: a success gives its data to
 * onSuccess; an error of the server becomes an ErrorInfo (ErrorMapper), which the subclass may take
 * in shouldSkipDialog, else it is shown; a request that reached no server shows the connection
 * error unless shouldSkipDefaultError takes it.
 */
public abstract class BaseCallback<T> implements Callback<ResponseData<T>> {

    /** Shows the errors that no callback took; the Application points it at ErrorReporter.showError. */
    public static Reporter reporter = error -> { };

    public interface Reporter {
        void show(ErrorInfo error);
    }

    public void onSuccess(T result) {
    }

    /** True when the subclass has dealt with a request that reached no server. */
    public boolean shouldSkipDefaultError() {
        return false;
    }

    /** True when the subclass has dealt with the server's error (code: the HTTP status). */
    public boolean shouldSkipDialog(ErrorInfo errorInfo, int code) {
        return false;
    }

    @Override
    public void onResponse(Call<ResponseData<T>> call, Response<ResponseData<T>> response) {
        ResponseData<T> body = response.body();
        if (response.isSuccessful() && body != null && body.isSuccessful()) {
            onSuccess(body.getData());
            return;
        }
        ApiError apiError = body != null ? body.getStatus() : statusOf(response.errorBody());
        ErrorInfo error = apiError == null ? null : ErrorMapper.INSTANCE.fromApiError(apiError, call);
        if (error == null) error = ErrorMapper.INSTANCE.buildUnknownHttpError(response.code(), call);
        if (!shouldSkipDialog(error, response.code())) {
            reporter.show(error);
        }
    }

    @Override
    public void onFailure(Call<ResponseData<T>> call, Throwable t) {
        if (!shouldSkipDefaultError()) {
            reporter.show(ErrorMapper.INSTANCE.buildConnectionError(null));
        }
    }

    /** The status of an error body in the ResponseData shape, or null when it has none. */
    private static ApiError statusOf(ResponseBody errorBody) {
        if (errorBody == null) return null;
        try {
            ResponseData<?> data = GsonProvider.INSTANCE.createGson().fromJson(errorBody.charStream(), ResponseData.class);
            return data == null ? null : data.getStatus();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
