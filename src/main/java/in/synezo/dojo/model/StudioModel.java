package in.synezo.dojo.model;

/** A studio from the "Studios" collection. Fields are named after the data keys and filled by reflection. */
public class StudioModel {
    /**
     * Field names keep their capital first letters to match the data keys. Renaming one leaves
     * that value null after reflection fills the object.
     */
    private String Status;
    private String DisplayPicture;
    private String Price;
    private String Name;
    private String Services;
    private String Rating;
    private String Phone;
    private String Address;

    /**
     * Reflection creates the object through this no-argument constructor before it sets the
     * fields.
     */
    public StudioModel() {
    }

    public String getStatus() {
        return Status;
    }

    public String getDisplayPicture() {
        return DisplayPicture;
    }

    public String getPrice() {
        return Price;
    }

    public String getName() {
        return Name;
    }

    public String getServices() {
        return Services;
    }

    public String getRating() {
        return Rating;
    }

    public String getPhone() {
        return Phone;
    }

    public String getAddress() {
        return Address;
    }
}
