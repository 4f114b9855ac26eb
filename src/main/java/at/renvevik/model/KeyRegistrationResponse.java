/*
 * Result of a key registration, read from JSON and also passable between Android components as a
 * Parcelable. JSON carries the student, the registration code and the remote instance, while the
 * adult flag is set only in code.
 */
package at.renvevik.model;

import android.os.Parcel;
import android.os.Parcelable;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
public class KeyRegistrationResponse implements Parcelable {
    private KeyRegistrationStudent student;
    /**
     * Registration code and remote instance use snake_case keys in JSON; the student uses its
     * field name.
     */
    @JsonProperty("registration_code")
    private String registrationCode;
    /**
     * Never read from or written to JSON, so it stays false until setAdult is called; the
     * three-argument constructor leaves it false too.
     */
    @JsonIgnore
    private boolean isAdult;
    @JsonProperty("remote_instance")
    private KeyRegistrationRemoteInstance remoteInstance;

    public static final Creator<KeyRegistrationResponse> CREATOR = new Creator<KeyRegistrationResponse>() {
        @Override
        public KeyRegistrationResponse createFromParcel(Parcel in) {
            return new KeyRegistrationResponse(in);
        }

        @Override
        public KeyRegistrationResponse[] newArray(int size) {
            return new KeyRegistrationResponse[size];
        }
    };

    public KeyRegistrationResponse() {
    }

    public KeyRegistrationResponse(KeyRegistrationStudent student, String registrationCode,
                                   KeyRegistrationRemoteInstance remoteInstance) {
        this.student = student;
        this.registrationCode = registrationCode;
        this.remoteInstance = remoteInstance;
    }

    /**
     * Reads back only the registration code, matching writeToParcel; student, remote instance and
     * adult flag come out of a parcel round trip as null, null and false.
     */
    protected KeyRegistrationResponse(Parcel in) {
        registrationCode = in.readString();
    }

    public KeyRegistrationStudent getStudent() {
        return student;
    }

    public void setStudent(KeyRegistrationStudent student) {
        this.student = student;
    }

    public String getRegistrationCode() {
        return registrationCode;
    }

    public void setRegistrationCode(String registrationCode) {
        this.registrationCode = registrationCode;
    }

    public KeyRegistrationRemoteInstance getRemoteInstance() {
        return remoteInstance;
    }

    public void setRemoteInstance(KeyRegistrationRemoteInstance remoteInstance) {
        this.remoteInstance = remoteInstance;
    }

    public boolean isAdult() {
        return isAdult;
    }

    public void setAdult(boolean adult) {
        isAdult = adult;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writing here and reading in the Parcel constructor must stay in the same order if more
     * fields are added to the parcel.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(registrationCode);
    }

}
