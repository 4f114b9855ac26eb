/*
 * Holds one recommended link's id, name, url, description and category. Links are ordered by name
 * without regard to case, so a sorted collection lists them alphabetically.
 */
package at.renvevik.model;

import at.renvevik.jackson.RefIntSequenceGenerator;

import com.fasterxml.jackson.annotation.JsonIdentityInfo;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;

/**
 * One recommended link. Links sort by name.
 */
@JsonIdentityInfo(generator = RefIntSequenceGenerator.class)
public class Link implements Serializable, Comparable<Link> {

    @JsonIgnore
    private static final long serialVersionUID = -3040871942687612907L;

    private Long id = null;
    private String name;
    private String url;
    private String description;
    private String category;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @Override
    public int compareTo(Link link) {
        // String.valueOf turns a null name into the text "null", so no exception is thrown and a
        // link with no name sorts as if it were named "null". For example, "apple" against
        // "Banana" gives a negative result, so apple comes first.
        return String.valueOf(this.name).compareToIgnoreCase(String.valueOf(link.name));
    }
}
