package adam.oiled.utils.yelp;

import adam.oiled.utils.AppSettings;

import org.scribe.builder.ServiceBuilder;
import org.scribe.builder.api.DefaultApi10a;
import org.scribe.model.OAuthRequest;
import org.scribe.model.Token;
import org.scribe.model.Verb;
import org.scribe.oauth.OAuthService;

/**
 * Business search requests, signed with OAuth 1.0a, to the business search base URL setting.
 */
public class YelpAPI {

    private final OAuthService service;
    private final Token accessToken;

    public YelpAPI(String consumerKey, String consumerSecret, String token, String tokenSecret) {
        this.service = new ServiceBuilder().provider(TwoStepOAuth.class).apiKey(consumerKey)
                .apiSecret(consumerSecret).build();
        this.accessToken = new Token(token, tokenSecret);
    }

    /**
     * The shops that match the term around the given point, as the response body.
     */
    public String searchForBusinessesByLocation(String term, double latitude, double longitude) {
        // The base URL setting is read on every request, so a changed setting applies to the next
        // search.
        OAuthRequest request = new OAuthRequest(Verb.GET, AppSettings.getBusinessSearchUrl() + "/v2/search");
        request.addQuerystringParameter("term", term);
        // Joined with Java's default double formatting: 37.77 and -122.41 give "37.77,-122.41".
        request.addQuerystringParameter("ll", latitude + "," + longitude);
        return sendRequestAndGetResponse(request);
    }

    public String searchByBusinessId(String businessID) {
        OAuthRequest request = new OAuthRequest(Verb.GET,
                AppSettings.getBusinessSearchUrl() + "/v2/business/" + businessID);
        return sendRequestAndGetResponse(request);
    }

    private String sendRequestAndGetResponse(OAuthRequest request) {
        // Must come after every query parameter is added, since the OAuth 1.0a signature covers
        // them.
        service.signRequest(accessToken, request);
        // send() waits for the response, so callers must stay off the main thread.
        return request.send().getBody();
    }

    /**
     * The service takes tokens that were issued beforehand, so the token endpoints are never used.
     */
    public static class TwoStepOAuth extends DefaultApi10a {

        @Override
        public String getAccessTokenEndpoint() {
            return null;
        }

        @Override
        public String getAuthorizationUrl(Token requestToken) {
            return null;
        }

        @Override
        public String getRequestTokenEndpoint() {
            return null;
        }
    }
}
