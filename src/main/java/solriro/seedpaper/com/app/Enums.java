package solriro.seedpaper.com.app;

public class Enums {
    public @interface DomainIds {
        int main = 0;
        int detail = 1;
        int popup = 99;
        int facebookShare = 100;
        int external = 999;
    }
}
