package solriro.seedpaper.com.app;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "com.seedpaper.solriro.permission.C2D_MESSAGE";
    }

}
