/*
 * Carries the progress and outcome of a file download between Android components as a Parcelable.
 * writeToParcel flattens the seven fields in a fixed order, and the Parcel constructor, reached
 * through CREATOR, reads them back in that same order. The two must stay in step, because a Parcel
 * has no field names and one mismatch shifts every later value. The no-argument constructor plus
 * the setters build an instance on the sending side.
 */
package jalvetec.com.br.sgdmlg_lideranca.regras.model;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Andamento do download da nova versão, enviado pelo DownloadService à tela (extra "download").
 */
public class Download implements Parcelable {

    private int progress;
    private int currentFileSize;
    private int totalFileSize;
    private boolean onSuccess;
    private String msgOnError;
    private Uri uriFile;
    private String mimeType;

    public Download() {
    }

    protected Download(Parcel in) {
        progress = in.readInt();
        currentFileSize = in.readInt();
        totalFileSize = in.readInt();
        // The flag travels as a byte. true is written as 1 and read back as 1 != 0, which gives
        // true; false goes out as 0.
        onSuccess = in.readByte() != 0;
        msgOnError = in.readString();
        // The Uri is nested as a Parcelable and needs its own class loader to be recreated. A null
        // uriFile is written and read back as null.
        uriFile = in.readParcelable(Uri.class.getClassLoader());
        mimeType = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(progress);
        dest.writeInt(currentFileSize);
        dest.writeInt(totalFileSize);
        dest.writeByte((byte) (onSuccess ? 1 : 0));
        dest.writeString(msgOnError);
        dest.writeParcelable(uriFile, flags);
        dest.writeString(mimeType);
    }

    @Override
    public int describeContents() {
        // A value of 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<Download> CREATOR = new Creator<Download>() {
        @Override
        public Download createFromParcel(Parcel in) {
            return new Download(in);
        }

        @Override
        public Download[] newArray(int size) {
            return new Download[size];
        }
    };

    public int getProgress() {
        return progress;
    }
    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getCurrentFileSize() {
        return currentFileSize;
    }
    public void setCurrentFileSize(int currentFileSize) {
        this.currentFileSize = currentFileSize;
    }

    public int getTotalFileSize() {
        return totalFileSize;
    }
    public void setTotalFileSize(int totalFileSize) {
        this.totalFileSize = totalFileSize;
    }

    public boolean isOnSuccess() {
        return onSuccess;
    }
    public void setOnSuccess(boolean onSuccess) {
        this.onSuccess = onSuccess;
    }

    public String getMsgOnError() {
        return msgOnError;
    }
    public void setMsgOnError(String msgOnError) {
        this.msgOnError = msgOnError;
    }

    public Uri getUriFile() {
        return uriFile;
    }
    public void setUriFile(Uri uriFile) {
        this.uriFile = uriFile;
    }

    public String getMimeType() {
        return mimeType;
    }
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
}
