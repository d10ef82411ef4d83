package via.rider.model.payments;

import androidx.annotation.NonNull;

import io.reactivex.SingleEmitter;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class CreditGuardResponseCallback implements Callback<String> {
    //////////////// Members ////////////////    
    final CreditGuardPaymentProvider provider;
    final SingleEmitter emitter;
    
    //////////////// Constructor ////////////////    
    CreditGuardResponseCallback(CreditGuardPaymentProvider provider,
                                SingleEmitter emitter) {
        this.provider = provider;
        this.emitter = emitter;
    }

    //////////////// Override Methods ////////////////
    @Override
    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
        emitter.onError(t);
    }

    @Override
    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
        // A successful response with a body reaches onSuccess with response.body(). Any other response
        // is handed to the emitter as an error.
        String body = response.body();
        if (!response.isSuccessful() || body == null) {
            emitter.onError(new IllegalStateException("Unexpected response, code " + response.code()));
            return;
        }
        emitter.onSuccess(body);
    }
}
