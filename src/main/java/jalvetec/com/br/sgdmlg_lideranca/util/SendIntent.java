package jalvetec.com.br.sgdmlg_lideranca.util;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;

import jalvetec.com.br.sgdmlg_lideranca.R;

/**
 * Envio de chamada de intent em activitys com opções diferentes.
 */
public class SendIntent {

    private Activity mActivity = null;
    private Class mClasse = null;
    private Bundle mBundle = null;
    private Integer animFrom;
    private Integer animTo;
    private static SendIntentData mSendData;
    private Integer returnType;

    private SendIntent(SendIntentData dataBuilder) {
        mActivity = dataBuilder.mActivity;
        mClasse = dataBuilder.mClasse;
        returnType = dataBuilder.returnType;
        mBundle = dataBuilder.mBundle;
    }


    /**
     * O Uso deste metodo esta tornando necessário chamar o metodo go() no final da linha.
     * Com ela será possivel fazer uma chamada.
     *
     *          Exemplo:
     * SendIntent.with().mClassFrom(DezenaRodadaAvulsoItemActivity.this).mClassTo(DezenaRodadaAvulsoActivity.class)
     * .mType(R.integer.slide_from_right).go();
     *
     * Alterar a constante (R.integer.slide_from_right) de acordo com a animação necessária.
     *
     * @return Retorna os dados necessários para fazer a solicitação.
     */
    public static SendIntentData with() {
        mSendData = new SendIntentData();
        return mSendData;
    }

    public void ir() {
        if (returnType == R.integer.slide_from_right) {
            animFrom = R.anim.slide_from_right;
            animTo = R.anim.slide_to_left;
        } else {
            animFrom = R.anim.slide_from_left;
            animTo = R.anim.slide_to_right;
        }

        ActivityOptions optionsCompat = ActivityOptions.makeCustomAnimation(mActivity, animFrom, animTo);

        Intent intent = new Intent(mActivity, mClasse);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (mBundle != null) intent.putExtra("bundle", mBundle);
        mActivity.startActivity(intent, optionsCompat.toBundle());
        mActivity.finish();
    }

    /**
     * A documentação de como ultilizar está acima no metodo with()
     */
    public static final class SendIntentData {

        private Activity mActivity;
        private Class mClasse;
        private Integer returnType;
        private Bundle mBundle;

        public SendIntentData mClassFrom(Activity activity) {
            mActivity = activity;
            return this;
        }

        public SendIntentData mClassTo(Class classe) {
            mClasse = classe;
            return this;
        }

        public SendIntentData mType(Integer type) {
            returnType = type;
            return this;
        }

        public SendIntentData mBundle(Bundle bundle) {
            mBundle = bundle;
            return this;
        }

        public void go() {
            SendIntent sendIntent = new SendIntent(this);
            sendIntent.ir();
        }

    }

}
