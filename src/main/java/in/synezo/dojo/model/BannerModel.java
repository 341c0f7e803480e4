package in.synezo.dojo.model;

/** A slider banner: its image URL and its click value (a URL or a trainer name). Fields are named after the data keys and filled by reflection. */
public class BannerModel {
    private String Image;
    private String Onclick;

    /**
     * The reflection that fills the fields needs this public no-argument constructor.
     */
    public BannerModel() {
    }

    public String getImage() {
        return Image;
    }

    public String getOnclick() {
        return Onclick;
    }
}
