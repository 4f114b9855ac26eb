/*
 * Id, file name and MIME type of a server file, read from and written to JSON with Jackson and
 * Java-serializable. With @JsonIdentityInfo, an attachment that appears more than once in one JSON
 * document is written in full once and then referred to by an id from RefIntSequenceGenerator.
 */
package at.renvevik.model;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * A file stored on the server; its bytes are fetched from api/attachment/get/{id}.
 */
@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
public class Attachment implements Serializable {

    @JsonIgnore
    private static final long serialVersionUID = 3874310912558247361L;

    /**
     * Boxed, so an attachment without an id holds null rather than 0.
     */
    private Long id = null;
    private String filename;
    private String mimetype;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getMimetype() {
        return mimetype;
    }

    public void setMimetype(String mimetype) {
        this.mimetype = mimetype;
    }
}
