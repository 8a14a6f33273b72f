package mibelia.com.clonesdk.Models;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * A good of the market place. code is null unless the user bought it; code_type is "qr" or
 * "text"; price keeps its JSON array text, e.g. [{"value":50,"unit":"pts"}].
 */
public class ItemGood extends Item implements Serializable {

    private String code, code_type, price;

    public ItemGood(String jsonObj) {
        super(jsonObj);
        try {
            JSONObject j = new JSONObject(jsonObj);
            code = str(j, "code");
            code_type = str(j, "code_type");
            price = str(j, "price");
        } catch (Exception e) {
        }
    }

    public String getCode() {
        return code;
    }

    public String getCode_type() {
        return code_type;
    }

    public String getPrice() {
        return price;
    }
}
