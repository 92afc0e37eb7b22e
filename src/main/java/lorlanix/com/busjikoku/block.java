/*
 * Serializable record holding an id, name, coordinates, distance and address, phone and web
 * fields, with no behavior.
 */
package lorlanix.com.busjikoku;

import java.io.Serializable;

public class block implements Serializable {
    private static final long serialVersionUID = 1L;
    String sid;
    String name;
    double lat;
    double lng;
    double distance;
    String mid;
    String postal_code;
    String address;
    String phone_number;
    String url;
    String website;
}
