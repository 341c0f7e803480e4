/*
 * Holds one trainer document's values, filled by Firestore's toObject in SearchActivity. That
 * mapping is why it has a public no-argument constructor and only getters. Every value is kept as
 * a String, including Price, Rating and Experience, so callers must parse them before any
 * arithmetic. A key absent from the document leaves its field null.
 */
package in.synezo.dojo.model;

/** A trainer row shown by the search list. Fields are named after the data keys and filled by reflection. */
public class SearchModel {
    private String City;
    private String Name;
    private String Category;
    private String Experience;
    private String Language;
    private String Price;
    private String Rating;
    private String DisplayPicture;
    private String Phone;
    private String ID;

    public SearchModel() {
    }

    public String getCity() {
        return City;
    }

    public String getName() {
        return Name;
    }

    public String getCategory() {
        return Category;
    }

    public String getExperience() {
        return Experience;
    }

    public String getLanguage() {
        return Language;
    }

    public String getPrice() {
        return Price;
    }

    public String getRating() {
        return Rating;
    }

    public String getDisplayPicture() {
        return DisplayPicture;
    }

    public String getPhone() {
        return Phone;
    }

    public String getID() {
        return ID;
    }
}
