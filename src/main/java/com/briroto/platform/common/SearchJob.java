/*
 * Runs a local-search HTTP query and turns its JSON reply into a list of SearchResult objects for
 * a listener. The constructor builds the request URL from the query, the language code and a
 * search location. ProcessResponse walks the nodes from Helpers.ParseJSON in order, starting a new
 * result at each result-class marker and filling it until the next marker. OnComplete then hands
 * the list to the listener.
 */
package com.briroto.platform.common;

import com.briroto.platform.GVector;
import com.briroto.platform.Platform;

import java.util.Enumeration;
import java.util.Vector;

public class SearchJob extends HttpJob
{
    SearchResultsListener m_oSearchResultsListener  = null;
    /**
     * Created in the constructor, so OnComplete passes an empty list rather than null when the
     * reply is missing or cannot be parsed.
     */
    GVector.SearchResults m_listSearchResults        ;

    SearchJob(String strSearch, LocPoint oLocPoint, SearchResultsListener oSearchResultsListener)
    {
        m_listSearchResults = new GVector.SearchResults();

        m_oSearchResultsListener = oSearchResultsListener;

        // Complete on the main thread.
        m_fCompleteOnMainThread = true;

        // If we weren't passed in a search location, then just search around the last known user location.
        if (null == oLocPoint)
        {
            // This fallback may also be null or lack a fix, and then the query carries no
            // location.
            oLocPoint = Platform.instance().m_oLocManager.m_oLastLocPoint;
        }
        
        m_strUrl = "http://ajax.googleapis.com/ajax/services/search/local?v=1.0&rsz=large";

        String strLanguage = Platform.GetLanguageCode();
        if (!Helpers.IsEmpty(strLanguage))
        {
            m_strUrl += "&hl=" + Platform.UrlEncode(strLanguage);
        }

        if (null != oLocPoint)
        {
            if (oLocPoint.HasLocation())
            {
                // Appends latitude and longitude in Java's default double format, separated by a
                // comma, for example &sll=1.5,-2.25.
                m_strUrl += "&sll=" + oLocPoint.m_dLatitude + "," + oLocPoint.m_dLongitude;
            }
        }

        // The search text is URL-encoded through Platform.UrlEncode and added last.
        m_strUrl += "&q=" + Platform.UrlEncode(strSearch);

        Helpers.Log("Google Local Search: " + m_strUrl);
    }

    @Override
    public void ProcessResponse()
    {
        if (null == m_abResponse)
        {
            return;
        }

        // The nodes are walked as one flat sequence, so each field goes to whichever result began
        // most recently.
        Vector listNameValues = Helpers.ParseJSON( new CharArrayPointer(m_abResponse) );
        
        // If the response couldn't be parsed we can't do anything.
        if (null == listNameValues)
        {
            return;
        }

        SearchResult oSearchResult = null;
        for (Enumeration iter = listNameValues.elements(); iter.hasMoreElements();)
        {
            NameValueNode oNodeCur = (NameValueNode)iter.nextElement();

            // Each marker closes the previous result with Complete(false), which leaves out the
            // country, and starts a new result that is added to the list at once.
            if (oNodeCur.m_strName.equalsIgnoreCase("GsearchResultClass"))
            {
                if (null != oSearchResult)
                {
                    oSearchResult.Complete(false);
                }

                oSearchResult = new SearchResult();
                m_listSearchResults.addElement(oSearchResult);
                continue;
            }

            // Nodes before the first marker belong to no result and are skipped.
            if (null == oSearchResult)
            {
                continue;
            }

            if (oNodeCur.m_strName.equalsIgnoreCase("lat"))
            {
                // Only keep the first latitude/longitude pair of each result.
                if (0.0 == oSearchResult.m_dLatitude)
                {
                    oSearchResult.m_dLatitude = Helpers.ParseDouble(oNodeCur.m_strValue);
                }
            }
            else if (oNodeCur.m_strName.equalsIgnoreCase("lng"))
            {
                if (0.0 == oSearchResult.m_dLongitude)
                {
                    oSearchResult.m_dLongitude = Helpers.ParseDouble(oNodeCur.m_strValue);
                }
            }
            else if (oNodeCur.m_strName.equalsIgnoreCase("titleNoFormatting"))
            {
                oSearchResult.m_strTitle = oNodeCur.m_strValue;
            }
            else if (oNodeCur.m_strName.equalsIgnoreCase("streetAddress"))
            {
                oSearchResult.m_strStreet = oNodeCur.m_strValue;
            }
            else if (oNodeCur.m_strName.equalsIgnoreCase("city"))
            {
                oSearchResult.m_strCity = oNodeCur.m_strValue;
            }
            else if (oNodeCur.m_strName.equalsIgnoreCase("region"))
            {
                oSearchResult.m_strState = oNodeCur.m_strValue;
            }
            else if (oNodeCur.m_strName.equalsIgnoreCase("country"))
            {
                oSearchResult.m_strCountry = oNodeCur.m_strValue;
            }
            else if (oNodeCur.m_strName.equalsIgnoreCase("postalCode"))
            {
                oSearchResult.m_strPostalCode = oNodeCur.m_strValue;
            }
            else if (oNodeCur.m_strName.equalsIgnoreCase("number"))
            {
                oSearchResult.m_strPhoneNumber = oNodeCur.m_strValue;
            }
        }

        // Complete the last (and final) search result.
        if (null != oSearchResult)
        {
            // Without this call the last result would keep a null address, and an empty title.
            oSearchResult.Complete(false);
        }
    }
 
    @Override
    public void OnComplete(JobQueue oJobQueue)
    {
        // Runs after ProcessResponse, and the list holds whatever results were built, possibly
        // none.
        m_oSearchResultsListener.Complete(m_listSearchResults);
    }
}
