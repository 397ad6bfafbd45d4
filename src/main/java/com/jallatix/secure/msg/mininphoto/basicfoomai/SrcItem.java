package com.jallatix.secure.msg.mininphoto.basicfoomai;

public class SrcItem {
    private String srcId;
    private String srcThumUrlHome;
    private String srcThumUrlShop;
    private String bigSrcThumUrl;
    private String smallSrcThumUrl;
    private String srcName;
    private String useImage;
    /**
     * SrcListAdapter acts on codes 1 and 2; any other value makes its action button do nothing.
     */
    private int type;
    private boolean isDownLoaded;

    public SrcItem(String srcId, String srcThumUrlHome, String srcThumUrlShop, String bigSrcThumUrl, String smallSrcThumUrl, String srcName, String useImage, int type, boolean isDownLoaded) {
        this.srcId = srcId;
        this.srcThumUrlHome = srcThumUrlHome.isEmpty()?"":"http://" + srcThumUrlHome;
        this.srcThumUrlShop = srcThumUrlShop.isEmpty()?"":"http://" + srcThumUrlShop;
        this.bigSrcThumUrl = bigSrcThumUrl.isEmpty()?"":"http://" + bigSrcThumUrl;
        this.smallSrcThumUrl = smallSrcThumUrl.isEmpty()?"":"http://" + smallSrcThumUrl;
        this.srcName = srcName;
        this.useImage = useImage.isEmpty()?"":"http://" + useImage;
        this.type = type;
        this.isDownLoaded = isDownLoaded;
    }

    public String getSrcId() {
        return srcId;
    }

    /**
     * SrcListAdapter reads this flag on each bind to choose between the download and apply
     * actions.
     */
    public void setDownLoaded(boolean downLoaded) {
        isDownLoaded = downLoaded;
    }

    public String getSrcThumUrlHome() {
        return srcThumUrlHome;
    }

    public String getSrcThumUrlShop() {
        return srcThumUrlShop;
    }

    public String getBigSrcThumUrl() {
        return bigSrcThumUrl;
    }

    public String getSmallSrcThumUrl() {
        return smallSrcThumUrl;
    }

    public String getSrcName() {
        return srcName;
    }

    public String getUseImage() {
        return useImage;
    }

    public int getType() {
        return type;
    }

    public boolean isDownLoaded() {
        return isDownLoaded;
    }

    @Override
    public String toString() {
        return "SrcItem{" +
                "srcId='" + srcId + '\'' +
                ", srcThumUrlHome='" + srcThumUrlHome + '\'' +
                ", srcThumUrlShop='" + srcThumUrlShop + '\'' +
                ", bigSrcThumUrl='" + bigSrcThumUrl + '\'' +
                ", smallSrcThumUrl='" + smallSrcThumUrl + '\'' +
                ", srcName='" + srcName + '\'' +
                ", useImage='" + useImage + '\'' +
                ", type=" + type +
                ", isDownLoaded=" + isDownLoaded +
                '}';
    }
}
