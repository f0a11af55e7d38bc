/*
 * Checks that every API_LOGIN argument, including one full of reserved characters, comes back
 * unchanged after the query is split on '&' and '=' and URL-decoded. Robolectric is needed because
 * Api's constants read Android resources.
 */
package api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiTest {

    @Test
    public void argumentsComeBackIntactWhenTheQueryIsParsed() throws Exception {
        String url = Api.API_LOGIN("asha rao&b=c +d%@society.example", "hw 1");
        assertTrue(url.startsWith(Api.BASE_URL + "login?"));
        Map<String, String> query = new HashMap<>();
        for (String pair : url.substring(url.indexOf('?') + 1).split("&")) {
            // With the -1 limit, a trailing empty value is kept. Asserting exactly two parts
            // proves no raw '=' leaked from a value.
            String[] nameAndValue = pair.split("=", -1);
            assertEquals(2, nameAndValue.length);
            query.put(nameAndValue[0], URLDecoder.decode(nameAndValue[1], "UTF-8"));
        }
        assertEquals("asha rao&b=c +d%@society.example", query.get("login_id"));
        assertEquals("hw 1", query.get("hwid"));
        assertEquals(2, query.size());
    }
}
