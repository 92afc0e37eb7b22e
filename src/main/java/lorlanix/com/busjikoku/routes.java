package lorlanix.com.busjikoku;

import java.io.Serializable;
import java.util.ArrayList;

public class routes implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * Two routes are equal, and hash alike, when company and route match; color, lids and bounds
     * are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        routes rs = (routes) obj;
        return naCompany.equals(rs.naCompany) && naRoute.equals(rs.naRoute);
    }

    @Override
    public int hashCode() {
        return naCompany.hashCode() * 31 + naRoute.hashCode();
    }
    String color;
    String naCompany;
    String naRoute;
    ArrayList<String> lids;
    double north, east, south, west;
}
