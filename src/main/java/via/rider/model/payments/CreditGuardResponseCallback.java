package via.rider.model.payments;

import androidx.annotation.NonNull;

import f.b.v;

import retrofit2.b_2;
import retrofit2.d_2;
import retrofit2.u;

class CreditGuardResponseCallback implements d_2<String> {
    //////////////// Members ////////////////    
    final CreditGuardPaymentProvider provider;
    final v emitter;
    
    //////////////// Constructor ////////////////    
    CreditGuardResponseCallback(CreditGuardPaymentProvider provider,
                                v emitter) {
        this.provider = provider;
        this.emitter = emitter;
    }

    //////////////// Override Methods ////////////////
    @Override
    public void onFailure(@NonNull b_2<String> call, @NonNull Throwable t) {
        emitter.a(t);
    }

    @Override
    public void onResponse(@NonNull b_2<String> call, @NonNull u<String> response) {
        // Every response reaches onSuccess with response.a(). Only onFailure hands an error to the
        // emitter.
        emitter.onSuccess(response.a());
    }
}
