/*
 * Holds one trainer record as eleven String fields that reflective code sets by matching each
 * field name to a key. The getters only return those values, so a renamed field stops receiving
 * its key's value.
 */
package in.synezo.dojo.model;

/** A trainer from the "Online" collection. Fields are named after the data keys and filled by reflection. */
public class TrainerModel {
    private String City;
    private String Name;
    private String Category;
    private String Rating;
    private String Experience;
    private String Language;
    private String Price;
    private String Speciality;
    private String DisplayPicture;
    private String ID;
    private String Phone;

    /**
     * Reflective filling needs this public no-argument constructor to create the empty object
     * before setting fields.
     */
    public TrainerModel() {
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

    public String getRating() {
        return Rating;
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

    public String getSpeciality() {
        return Speciality;
    }

    public String getDisplayPicture() {
        return DisplayPicture;
    }

    public String getID() {
        return ID;
    }

    public String getPhone() {
        return Phone;
    }
}
