package teltario.android.utility;

import android.os.Environment;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import teltario.android.labtechobjects.TeltaRioClient;
import teltario.android.labtechobjects.TeltaRioClientContact;
import teltario.android.labtechobjects.TeltaRioComputer;
import teltario.android.labtechobjects.TeltaRioMobileDevice;
import teltario.android.labtechobjects.TeltaRioReport;
import teltario.android.labtechobjects.TeltaRioSystem;
import teltario.android.labtechobjects.TeltaRioTicket;
import teltario.android.labtechobjects.TeltaRioTimerCategory;
import teltario.android.labtechobjects.TeltaRioUser;
import teltario.android.labtechobjects.MobileLocationPoint;
import teltario.android.labtechobjects.MobileDataHistoryPoint;
import teltario.android.labtechobjects.Searchable;
import teltario.android.xml.ClientListDataHandler;
import teltario.android.xml.ClientMobileDevicesDataHandler;
import teltario.android.xml.ContactDataHandler;
import teltario.android.xml.GetClientDataHandler;
import teltario.android.xml.GroupsDataHandler;
import teltario.android.xml.MachineInfoDataHandler;
import teltario.android.xml.MobileDeviceInfoDataHandler;
import teltario.android.xml.MobileLocationHandler;
import teltario.android.xml.MobileDataHistoryHandler;
import teltario.android.xml.ScriptsDataHandler;
import teltario.android.xml.TicketInfoDataHandler;
import teltario.android.xml.TimerDataHandler;

import org.kobjects.base64.Base64;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/* Performs all the communication with the Teltario web server using SOAP messages,
 * sends and receives data, and parses resulting object data into objects for use
 * in the app.  Includes functions for retrieving all info types from the server.
 */
public class Communicator {

    //the SOAP call name space
    private static final String NAMESPACE = "TeltarioMobile";

    public static String savedResponse = "";
    public static boolean showResponseBytes = true;
    public static int LastCreatedTicketId = -1;
    public static int LastCreatedTimerId = -1;
    private static boolean ranTrustEveryone = false;
    //the checks in place before trustEveryone, put back when unsigned certificates are no longer accepted
    private static final HostnameVerifier defaultHostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
    private static final SSLSocketFactory defaultSSLSocketFactory = HttpsURLConnection.getDefaultSSLSocketFactory();

    //takes control of the app's HTTPS publishing and causes it to
    //trust that all https requests are A-OK, until the preference is cleared
    private static void trustEveryone() {
        ranTrustEveryone = true;
        try {
            HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }});
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, new X509TrustManager[]{new X509TrustManager() {
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {}
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {}
                public X509Certificate[] getAcceptedIssuers() {return new X509Certificate[0];}}}, new SecureRandom() );
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//end trustEveryone

    //prepares the soaps message envelope with the action and info, then
    //calls the xml message dispatcher (androidHttpTransport.call) which sends and then
    //receives the message payload (from the server)
    private static boolean SendSoapMessage (String soap_action, SoapSerializationEnvelope envelope) {
        boolean send_result = false;
        envelope.dotNet = true;
        String method;
        if(TeltaRioSystem.PreferencesLoginUseSecure)
            method = "https://";
        else
            method = "http://";

        if(TeltaRioSystem.PreferencesLoginAcceptUnsignedCerts && ranTrustEveryone == false)
            trustEveryone();
        else if(!TeltaRioSystem.PreferencesLoginAcceptUnsignedCerts && ranTrustEveryone) {
            HttpsURLConnection.setDefaultHostnameVerifier(defaultHostnameVerifier);
            HttpsURLConnection.setDefaultSSLSocketFactory(defaultSSLSocketFactory);
            ranTrustEveryone = false;
        }

        String url = method +TeltaRioSystem.PreferencesLoginFQDN+"/labtechmobile/labtechmobile.asmx";
        savedResponse = "";
        HttpTransportSE androidHttpTransport  = new HttpTransportSE(url);
        androidHttpTransport.debug = true;
        androidHttpTransport.setXmlVersionTag("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

        try {
            androidHttpTransport.call(soap_action, envelope);
            savedResponse = androidHttpTransport.responseDump;
            send_result = true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return send_result;
    }//end SendSoapMessage

    //Can be set to dump all response messages to a log tag for troubleshooting
    private static void showResponseString() {
        int l = savedResponse.length();
        int length = 40;
        int end;
        for(int i = 0; i < l; i = end + 1) {
            end = i + length;
            if(end >= l)
                end = l-1;
            Log.i("GetClients:", "Portion:"+savedResponse.substring(i, end+1));
        }

    }//end showResponseString

    ///////////////////////////////////////////////////
    // Communication and central getter functions   ///
    ///////////////////////////////////////////////////

    //Checks the username and password credentials to see if they are correct
    public static boolean AttemptToLogin () {
        boolean result = false;
        String soap_action = "TeltarioMobile/LogIn";
        SoapObject request = new SoapObject (NAMESPACE, "LogIn");
        request.addProperty ("UserName", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("Password", TeltaRioSystem.PreferencesLoginPassword);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);

        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            if(showResponseBytes)
                showResponseString();
            try {
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                    result_string = resultRequestSOAP.getProperty (0).toString();
                }
                else {
                    result_string = resultRequest.toString();
                }

                TeltaRioSystem.LoginUserId = Integer.parseInt (result_string);
				if(TeltaRioSystem.LoginUserId > 0)
					result = true;
			} catch (Exception e) {

                e.printStackTrace();
            }
        }

        return result;
    }
    //end AttemptToLogin

    //Attempts to get the server version from the server
    public static boolean GetServerVersion() {
        boolean result = false;
        String soap_action = "TeltarioMobile/GetTeltaRioVersion";
        SoapObject request = new SoapObject (NAMESPACE, "GetTeltaRioVersion");
        request.addProperty ("UserName", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("Password", TeltaRioSystem.PreferencesLoginPassword);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);

        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            if(showResponseBytes)
                showResponseString();
            try {
                Object resultRequest = envelope.getResponse();
                TeltaRioSystem.ServerVersion = Integer.parseInt (resultRequest.toString().substring(0, 2));
                result = true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }//end GetServerVersion

    //Performs the GetClients soap query, which fetches a string of all the clients
    //from the web server with their respective IDs and saves them in the app's
    //client list.  Gets the client list from the GetClients property of the envelope
    public static boolean GetClients () {

        boolean result = false;
        String soap_action = "TeltarioMobile/GetClients";
        SoapObject request = new SoapObject (NAMESPACE, "GetClients");
        request.addProperty ("UserName", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("Password", TeltaRioSystem.PreferencesLoginPassword);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);

        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    TeltaRioSystem.Clients.clear();
                    SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                    for (int i = 0; i < resultRequestSOAP.getPropertyCount(); i++) {
                        TeltaRioClient c = new TeltaRioClient();
                        result_string = resultRequestSOAP.getProperty (i).toString();
                        StringTokenizer st = new StringTokenizer (result_string, "\u0000");
                        int token_counter = 0;
                        while (st.hasMoreTokens()) {
                            String temp = st.nextToken();
                            switch (token_counter) {
                                case 0: {
                                    c.Name = temp;
                                    break;
                                }
                                case 1: {
                                    c.Id = Integer.parseInt (temp);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            token_counter++;
                        }

                        TeltaRioSystem.Clients.add (c);
                    }
                    TeltaRioSystem.LastClientListUpdate = new Date();
                    result = true;
                }
                else {
                    result_string = resultRequest.toString();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }//end GetClients

    //Performs the GetClientMachines soap query, which gets the machines for a given client from the
    //server.
    public static boolean GetClientMachines (TeltaRioClient client) {
        boolean result = false;
        client.ResetClientMachineData();
        String soap_action = "TeltarioMobile/GetClientMachines";
        SoapObject request = new SoapObject (NAMESPACE, "GetClientMachines");
        request.addProperty ("username", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("ClientID", client.Id);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                    for (int i = 0; i < resultRequestSOAP.getPropertyCount(); i++) {
                        TeltaRioComputer computer = new TeltaRioComputer();
                        client.ComputerList.add (computer);
                        result_string = resultRequestSOAP.getProperty (i).toString();
                        computer.ParseIncomingClientData (result_string);
                    }
                    client.LastGetClientMachinesRetrieval = new Date();
                    result = true;
                }
                else {
                    result_string = resultRequest.toString();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }//end GetClientMachines

    //Gets the mobile devices belonging to a client
    public static boolean GetClientMobileDevices(TeltaRioClient client) {
        int current_page = 1;
        int page_size = TeltaRioSystem.PreferencesFetchReturnCount;
        boolean result = false;
        boolean keep_going = true;
        int total_count = 0;
        client.ResetClientMobileDeviceData();

        try {
            while(keep_going) {

                String soap_action = "TeltarioMobile/GetClientMobileDevices";
                SoapObject request = new SoapObject (NAMESPACE, "GetClientMobileDevices");
                request.addProperty ("UserName", TeltaRioSystem.PreferencesLoginName);
                request.addProperty ("Password", TeltaRioSystem.PreferencesLoginPassword);
                request.addProperty ("ClientID", client.Id);
                request.addProperty ("Page", current_page);
                request.addProperty ("PageSize", page_size);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
                envelope.setOutputSoapObject(request);

                if (SendSoapMessage (soap_action, envelope)) {
                    if(showResponseBytes)
                        showResponseString();

                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    ClientMobileDevicesDataHandler gch = new ClientMobileDevicesDataHandler(client);
                    xr.setContentHandler(gch);
                    ByteArrayInputStream in = new ByteArrayInputStream(savedResponse.getBytes("UTF-8"));
                    InputSource source = new InputSource(in);
                    xr.parse(source);

                    if(total_count == client.MobileDeviceList.size() )
                        keep_going = false;
                    else
                    {
                        total_count = client.MobileDeviceList.size();
                        current_page++;
                    }
                }
                else{
                    return false;
                }}

            return true;
        }
        catch (Exception e) {
            Logging.LogDebugError("GetClientMobileDevices",e);
        }

        return result;
    }//end GetClientMobileDevices

    //Performs the GetClientData soap query, which gets the clientwide details from the
    //server.  uses the GetClientDataHandler parser to grab the information and place it
    //in input client object
    public static boolean GetClientData(TeltaRioClient client) {
        boolean result = false;
        client.ResetClientData();
        String soap_action = "TeltarioMobile/GetClientData";
        SoapObject request = new SoapObject (NAMESPACE, "GetClientData");
        request.addProperty ("username", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("clientID", client.Id);
        request.addProperty ("Del", TeltaRioSystem.PreferencesDelimiter );
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();

                SAXParserFactory spf = SAXParserFactory.newInstance();
                SAXParser sp = spf.newSAXParser();
                XMLReader xr = sp.getXMLReader();
                GetClientDataHandler gch = new GetClientDataHandler();
                gch.SetClient(client);
                xr.setContentHandler(gch);
                ByteArrayInputStream in = new ByteArrayInputStream(savedResponse.getBytes("UTF-8"));
                InputSource source = new InputSource(in);
                xr.parse(source);
                client.LastGetClientsRetrieval = new Date ();
                result = true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        return result;
    }//end GetClientData

    //Gets all the scripts associated with the teltario server.  This is used
    //to display the list of scripts for the user to select from for performing
    //a variety of operations.  It brings them in pages of up to 10,000 scripts until a page
    //adds none.  XML returned is parsed by ScriptsDataHandler
    public static boolean GetAllScripts() {
        int current_page = 1;

        try {
            boolean keep_going = true;
            while(keep_going) {
                int total_count = TeltaRioSystem.Scripts.size();
                String soap_action = "TeltarioMobile/GetScripts";
                SoapObject request = new SoapObject (NAMESPACE, "GetScripts");
                request.addProperty ("UserName", TeltaRioSystem.PreferencesLoginName);
                request.addProperty ("Passwords", TeltaRioSystem.PreferencesLoginPassword);
                request.addProperty ("SearchName", "");
                request.addProperty ("CompScriptsOnly", false);
                request.addProperty ("Page", current_page);
                request.addProperty ("PageSize", 10000);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
                envelope.setOutputSoapObject(request);

                if (SendSoapMessage (soap_action, envelope)) {
                    if(showResponseBytes)
                        showResponseString();
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    if(TeltaRioSystem.Scripts == null)
                        TeltaRioSystem.Scripts = new LinkedList();
                    else if(current_page == 1)
                        TeltaRioSystem.Scripts.clear();

                    ScriptsDataHandler gch = new ScriptsDataHandler ();
                    xr.setContentHandler(gch);
                    ByteArrayInputStream in = new ByteArrayInputStream(savedResponse.getBytes("UTF-8"));
                    InputSource source = new InputSource(in);
                    xr.parse(source);
                    if(total_count == TeltaRioSystem.Scripts.size() )
                        keep_going = false;
                    else {
                        total_count = TeltaRioSystem.Scripts.size();
                        current_page++;
                    }
                }
                else {
                    return false;
                }
            }
            TeltaRioSystem.LastScriptListUpdate = new Date ();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }//end GetAllScripts

    //Gets all reports from the server, places in package global level reports list
    public static boolean GetAllReports() {
        int current_page = 1;
        int page_size = TeltaRioSystem.PreferencesFetchReturnCount;
        String result_string;
        try {
            boolean keep_going = true;
            TeltaRioSystem.Reports.clear();
            while(keep_going) {
                int total_count = TeltaRioSystem.Reports.size();
                String soap_action = "TeltarioMobile/GetReports";
                SoapObject request = new SoapObject (NAMESPACE, "GetReports");
                request.addProperty ("username", TeltaRioSystem.PreferencesLoginName);
                request.addProperty ("password", TeltaRioSystem.PreferencesLoginPassword);
                request.addProperty ("SearchName", "");
                request.addProperty ("Seperator", TeltaRioSystem.PreferencesDelimiter);
                request.addProperty ("Page", current_page);
                request.addProperty ("Pagesize", page_size);

                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
                envelope.setOutputSoapObject(request);

                if (SendSoapMessage (soap_action, envelope)) {
                    if(showResponseBytes)
                        showResponseString();
                    Object resultRequest = envelope.getResponse();
                    if (resultRequest instanceof SoapObject) {
                        SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                        for (int i = 0; i < resultRequestSOAP.getPropertyCount(); i++) {
                            TeltaRioReport report = new TeltaRioReport();
                            result_string = resultRequestSOAP.getProperty (i).toString();
                            StringTokenizer st = new StringTokenizer (result_string, TeltaRioSystem.PreferencesDelimiter);
                            int token_counter = 0;
                            while (st.hasMoreTokens()) {
                                String temp = st.nextToken();
                                switch (token_counter) {
                                    case 0: {
                                        report.ReportId = Integer.parseInt (temp);
                                        break;
                                    }
                                    case 1: {
                                        report.ReportName = temp;
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                                token_counter++;
                            }

                            TeltaRioSystem.Reports.add (report);
                        }
                        TeltaRioSystem.LastReportListUpdate = new Date();
                    }

                }
                else {
                    return false;
                }
                if(total_count == TeltaRioSystem.Reports.size() )
                    keep_going = false;
                else
                    current_page++;

            }
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }//end GetAllReports

    //queries the web server for the machine information for the given machine id
    public static boolean GetMachineInfo(TeltaRioComputer computer, int clientId) {
        boolean result = false;
        if(computer == null)
            return false;

        String soap_action = "TeltarioMobile/GetMachineInfo";
        SoapObject request = new SoapObject (NAMESPACE, "GetMachineInfo");
        request.addProperty ("username", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("ClientID", clientId);
        request.addProperty ("SearchName", "");
        request.addProperty ("ComputerID", computer.Id);
        request.addProperty ("Page", 1);
        request.addProperty ("PageSize", 50);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    MachineInfoDataHandler midh = new MachineInfoDataHandler();
                    midh.SetComputer(computer);
                    xr.setContentHandler(midh);
                    ByteArrayInputStream in = new ByteArrayInputStream(savedResponse.getBytes("UTF-8"));
                    InputSource source = new InputSource(in);
                    xr.parse(source);
                    result = true;
                }
                else {
                    result_string = resultRequest.toString();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }


        return result;
    }//end GetMachineInfo

    //queries the web server for mobile device information for the given mobile device
    public static boolean GetMobileDeviceInfo(TeltaRioMobileDevice argMobileDevice, int argClientId)
    {
        boolean result = false;
        if(argMobileDevice == null)
            return false;

        String soap_action = "TeltarioMobile/GetMobileDeviceInfo";
        SoapObject request = new SoapObject (NAMESPACE, "GetMobileDeviceInfo");
        request.addProperty ("UserName", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("Password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("ClientID", argClientId);
        request.addProperty ("SearchName", "");
        request.addProperty ("MobileID", argMobileDevice.MobileDeviceId);
        request.addProperty ("Page", 1);
        request.addProperty ("PageSize", 50);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    MobileDeviceInfoDataHandler midh = new MobileDeviceInfoDataHandler();
                    midh.SetMobileDevice (argMobileDevice);
                    xr.setContentHandler(midh);
                    ByteArrayInputStream in = new ByteArrayInputStream(savedResponse.getBytes("UTF-8"));
                    InputSource source = new InputSource(in);
                    xr.parse(source);
                    result = true;
                }
                else {
                    result_string = resultRequest.toString();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }


        return result;
    }//end GetMobileDeviceInfo


    //Requests the location history for the given mobile device whose mobile device DB id
    //matches and parses the returned location list.
    public static boolean GetDeviceLocationHistory(int deviceId, Date startDate, Date endDate, List<MobileLocationPoint> locList)
    {
        MobileLocationHandler handler = new MobileLocationHandler();
        if (!GetMobileHistory("GetMobileLocationHistory", deviceId, startDate, endDate, handler))
            return false;
        locList.addAll(handler.getLocationList());
        return true;
    }//GetDeviceLocationHistory

    //Requests the data usage history for the given mobile device and parses the returned list.
    public static boolean GetMobileDataHistory(int deviceId, Date startDate, Date endDate, List<MobileDataHistoryPoint> dataList)
    {
        MobileDataHistoryHandler handler = new MobileDataHistoryHandler();
        if (!GetMobileHistory("GetMobileDataHistory", deviceId, startDate, endDate, handler))
            return false;
        dataList.addAll(handler.getDataList());
        return true;
    }//GetMobileDataHistory

    //Sends the given history request for a mobile device between the two dates and parses the
    //response with the given handler; false when the call or the parse fails.
    private static boolean GetMobileHistory(String method, int deviceId, Date startDate, Date endDate, DefaultHandler handler)
    {
        String soap_action = "TeltarioMobile/" + method;
        SoapObject request = new SoapObject (NAMESPACE, method);
        request.addProperty ("UserName", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("Password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("MobileID", deviceId);
        request.addProperty ("StartDate", Utilities.FormatDateForWebService(startDate));
        request.addProperty ("EndDate", Utilities.FormatDateForWebService(endDate));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {

            try {
                if(showResponseBytes)
                    showResponseString();
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    xr.setContentHandler(handler);
                    ByteArrayInputStream in = new ByteArrayInputStream(savedResponse.getBytes("UTF-8"));
                    InputSource source = new InputSource(in);
                    xr.parse(source);
                    return true;
                }}
            catch(Exception e) {
                Logging.LogDebugError("Communicator",e);
            }


        }//send soap message
        return false;
    }//GetMobileHistory

    //Sends the given command to the provided mobile device id.
    public static boolean SendMobileCommand(int deviceId, int commandId, String params) {
        boolean result = false;
        try {
            String soap_action = "TeltarioMobile/SendMobileCommand";
            SoapObject request = new SoapObject (NAMESPACE, "SendMobileCommand");
            request.addProperty ("UserName", TeltaRioSystem.PreferencesLoginName);
            request.addProperty ("Password", TeltaRioSystem.PreferencesLoginPassword);
            request.addProperty ("MobileID", deviceId);
            request.addProperty ("CommandID", commandId);
            request.addProperty ("Params", params);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);

            if (SendSoapMessage (soap_action, envelope)) {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                    result_string = resultRequestSOAP.getProperty (0).toString();
                }
                else {
                    result_string = resultRequest.toString();
                }
                if(Integer.parseInt(result_string) != -9999)
                    result = true;
            }
        }
        catch(Exception e) {
            Logging.LogDebugError("Communicator",e);
        }

        return result;
    }//end SendMobileCommand

    //Sets a mobile device's status.
    public static boolean SetMobileDeviceStatus(int deviceId, int status) {
        boolean result = false;

        try {
            String soap_action = "TeltarioMobile/SetMobileStatus";
            SoapObject request = new SoapObject (NAMESPACE, "SetMobileStatus");
            request.addProperty ("UserName", TeltaRioSystem.PreferencesLoginName);
            request.addProperty ("Password", TeltaRioSystem.PreferencesLoginPassword);
            request.addProperty ("MobileID", deviceId);
            request.addProperty ("Status", status);
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
            envelope.setOutputSoapObject(request);

            if (SendSoapMessage (soap_action, envelope)) {

                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                    result_string = resultRequestSOAP.getProperty (0).toString();
                }
                else {
                    result_string = resultRequest.toString();
                }
                if(Integer.parseInt(result_string) != -9999) {
                    result = true;
                }
            }
        }
        catch(Exception e) {
            Logging.LogDebugError("Communicator",e);
        }

        return result;

    }//SetMobileDeviceStatus

    //Submits the RunScript request soap message.  constructs the envelope, adds the appropriate
    //parameters and data
    public static boolean RunScript (int ScriptId, int ClientId, int LocationId, int ComputerId, int GroupId,
                                     boolean highPriority, String timeToRun) {

        String soap_action = "TeltarioMobile/RunScript";
        SoapObject request = new SoapObject (NAMESPACE, "RunScript");
        request.addProperty ("username", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("ScriptID", Integer.toString(ScriptId));
        request.addProperty ("ClientID", Integer.toString(ClientId));
        request.addProperty ("LocationID", Integer.toString(LocationId));
        request.addProperty ("ComputerID", Integer.toString(ComputerId));
        request.addProperty ("GroupID", Integer.toString(GroupId));
        request.addProperty ("HighPriority", Utilities.FormatBooleanForWebService(highPriority));
        request.addProperty ("TimeToRun", timeToRun);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                    result_string = resultRequestSOAP.getProperty (0).toString();
                }
                else {
                    result_string = resultRequest.toString();
                }

                if (result_string.equalsIgnoreCase ("true"))
                    return true;
            }

            catch (Exception e) {
                e.printStackTrace();
            }

        }

        return false;
    }//end RunScript

    //Submits the SendWakeOnLan request soap message.  constructs the envelope, adds the appropriate
    //parameters and data
    public static boolean SendWakeOnLan(int computerId) {

        String soap_action = "TeltarioMobile/WakeOnLan";
        SoapObject request = new SoapObject (NAMESPACE, "WakeOnLan");
        request.addProperty ("UserName", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("Password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("ComputerID", Integer.toString(computerId));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                    result_string = resultRequestSOAP.getProperty (0).toString();
                }
                else {
                    result_string = resultRequest.toString();
                }

                if (result_string.equalsIgnoreCase ("true"))
                    return true;
            }

            catch (Exception e) {
                e.printStackTrace();
            }

        }

        return false;
    }//end SendWakeOnLan

    //Submits a request to create a ticket to the server and parses the returned value.
    //Returns a boolean confirming the creation of the ticket and stores the ticket ID
    //that it was assigned in LastCreatedTicketId.
    public static boolean CreateTicket (int clientId, String subject, String email, boolean startTimer,
                                        boolean setLocation, int ownerId, Date startedTime) {
        boolean result = false;
        String soap_action = "TeltarioMobile/CreateTicket";
        SoapObject request = new SoapObject (NAMESPACE, "CreateTicket");
        request.addProperty ("UserName", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("Password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("ClientID", Integer.toString(clientId));
        request.addProperty ("Subject", subject);
        request.addProperty ("RequestorEmail", email);
        request.addProperty ("StartTimer", Utilities.FormatBooleanForWebService(startTimer));
        request.addProperty ("SetLocation", Utilities.FormatBooleanForWebService(setLocation));
        request.addProperty ("OwnerID", Integer.toString(ownerId));
        request.addProperty ("TimerStartedTime", Utilities.FormatDateForWebService(startedTime));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                    result_string = resultRequestSOAP.getProperty (0).toString();
                }
                else {
                    result_string = resultRequest.toString();
                }

                LastCreatedTicketId = Integer.parseInt(result_string);
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }//end CreateTicket

    //Sends the soap message with the given send command parameters
    public static String SendCommand(int computerId, int commandId, String params) {

        String soap_action = "TeltarioMobile/SendCommand";
        SoapObject request = new SoapObject (NAMESPACE, "SendCommand");
        request.addProperty ("UserName", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("Password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("ComputerID", computerId);
        request.addProperty ("CommandID", commandId);
        request.addProperty ("Params", params);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                    result_string = resultRequestSOAP.getProperty (0).toString();
                }
                else {
                    result_string = resultRequest.toString();
                }

                return result_string;
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        return "";
    }//end SendCommand

    //Submits the CheckFastTalk query for the given machine and returns the raw result string
    public static String CheckFastTalk(int computerId) {

        String soap_action = "TeltarioMobile/CheckFastTalk";
        SoapObject request = new SoapObject (NAMESPACE, "CheckFastTalk");
        request.addProperty ("username", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("computerid", computerId);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                    result_string = resultRequestSOAP.getProperty (0).toString();
                }
                else {
                    result_string = resultRequest.toString();
                }

                return result_string;
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        return "";
    }//end CheckFastTalk

    //check the command status of the command sent with the given parameters
    public static String CheckCommandStatus(int computerId, int commandId) {

        String soap_action = "TeltarioMobile/CheckCommandStatus";
        SoapObject request = new SoapObject (NAMESPACE, "CheckCommandStatus");
        request.addProperty ("username", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("cmdID", commandId);
        request.addProperty ("computerid", computerId);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                    result_string = resultRequestSOAP.getProperty (0).toString();
                }
                else {
                    result_string = resultRequest.toString();
                }

                return result_string;
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        return "";
    }//end CheckCommandStatus

    //Performs the GetUserNames soap query, which fetches a string of all the users
    //from the web server with their respective IDs and saves them in the app's
    //user list.  Gets the user list from the GetUserNames property of the envelope
    public static boolean GetUserNames () {
        boolean result = false;
        String seperator = "|";
        String soap_action = "TeltarioMobile/GetUserNames";
        SoapObject request = new SoapObject (NAMESPACE, "GetUserNames");
        request.addProperty ("UserName", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("Password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("Seperator", seperator);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    TeltaRioSystem.Users.clear();
                    SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                    for (int i = 0; i < resultRequestSOAP.getPropertyCount(); i++) {
                        TeltaRioUser u = new TeltaRioUser();
                        result_string = resultRequestSOAP.getProperty (i).toString();
                        StringTokenizer st = new StringTokenizer (result_string, seperator);
                        int token_counter = 0;
                        while (st.hasMoreTokens()) {
                            String temp = st.nextToken();
                            switch (token_counter) {
                                case 0: {
                                    u.Name = temp;
                                    break;
                                }
                                case 1: {
                                    u.Id = Integer.parseInt (temp);
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            token_counter++;
                        }

                        TeltaRioSystem.Users.add (u);
                    }
                    TeltaRioSystem.LastUserListUpdate = new Date();
                    result = true;
                }
                else {
                    result_string = resultRequest.toString();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        return result;
    }//end GetUserNames

    //Performs the GetTicketsDelPaged soap query, which gets a page of tickets with their name,
    //id, client name, status and email stored there.  Then the ticket list for the program
    //thread is cleared and re-populated by parsing the string of data into each one individually.
    public static boolean GetTickets (int pageNumber) {
        boolean result = false;
        String seperator = TeltaRioSystem.PreferencesDelimiter;
        String soap_action = "TeltarioMobile/GetTicketsDelPaged";
        SoapObject request = new SoapObject (NAMESPACE, "GetTicketsDelPaged");
        request.addProperty ("UserName", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("Password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("Delimiter", seperator);
        request.addProperty ("Page", pageNumber);
        request.addProperty ("PageSize", TeltaRioSystem.PreferencesFetchReturnCount);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    TeltaRioSystem.Tickets.clear();
                    SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                    for (int i = 0; i < resultRequestSOAP.getPropertyCount(); i++) {
                        TeltaRioTicket t = new TeltaRioTicket();
                        result_string = resultRequestSOAP.getProperty (i).toString();
                        StringTokenizer st = new StringTokenizer (result_string, seperator);
                        int token_counter = 0;
                        while (st.hasMoreTokens()) {
                            String temp = st.nextToken();
                            switch (token_counter) {
                                case 0: {
                                    t.TicketName = temp;
                                    break;
                                }
                                case 1: {
                                    t.TicketId = Integer.parseInt (temp);
                                    break;
                                }
                                case 2: {
                                    t.ClientName = temp;
                                    break;
                                }
                                case 3: {
                                    t.TicketStatus = temp;
                                    break;
                                }
                                case 4: {
                                    t.TicketEmail = temp;
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                            token_counter++;
                        }

                        TeltaRioSystem.Tickets.add (t);
                    }
                    TeltaRioSystem.LastTicketListUpdate = new Date();
                    result = true;
                }
                else {
                    result_string = resultRequest.toString();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }//end GetTickets

    //Wrapper for the UnassignedTickets soap query, parsing/handling code
    public static boolean GetUnassignedTickets (int current_page) {
        boolean result = false;
        String seperator = TeltaRioSystem.PreferencesDelimiter;
        int page_size = TeltaRioSystem.PreferencesFetchReturnCount;

        try {
            boolean keep_going = true;
            TeltaRioSystem.UnassignedTickets.clear();
            while(keep_going) {
                String soap_action = "TeltarioMobile/GetUnAssignedTickets";
                SoapObject request = new SoapObject (NAMESPACE, "GetUnAssignedTickets");
                request.addProperty ("username", TeltaRioSystem.PreferencesLoginName);
                request.addProperty ("password", TeltaRioSystem.PreferencesLoginPassword);
                request.addProperty ("Delimiter", seperator);
                request.addProperty ("Page", current_page);
                request.addProperty ("PageSize", page_size);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
                envelope.setOutputSoapObject(request);

                if (SendSoapMessage (soap_action, envelope)) {
                    SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                    if(showResponseBytes)
                        showResponseString();
                    String result_string;
                    if (resultRequestSOAP != null) {
                        for (int i = 0; i < resultRequestSOAP.getPropertyCount(); i++) {
                            TeltaRioTicket t = new TeltaRioTicket();
                            result_string = resultRequestSOAP.getProperty (i).toString();
                            if(result_string.length() > 0) {
                                if(result_string.indexOf(seperator) == 0)
                                    result_string  = "<Unnamed Ticket>"+result_string;

                            }
                            StringTokenizer st = new StringTokenizer (result_string, seperator);
                            int token_counter = 0;
                            while (st.hasMoreTokens()) {
                                String temp = st.nextToken();
                                switch (token_counter) {
                                    case 0: {
                                        t.TicketName = temp;
                                        break;
                                    }
                                    case 1: {
                                        t.TicketId = Integer.parseInt (temp);
                                        break;
                                    }
                                    case 2: {
                                        t.ClientName = temp;
                                        break;
                                    }
                                    case 3: {
                                        t.TicketStatus = temp;
                                        break;
                                    }
                                    case 4: {
                                        t.TicketEmail = temp;
                                        break;
                                    }
                                    default: {
                                        break;
                                    }
                                }
                                token_counter++;
                            }

                            TeltaRioSystem.UnassignedTickets.add (t);
                        }
                        TeltaRioSystem.LastUnassignedTicketListUpdate = new Date();
                    } else {
                        return false;
                    }
                }
                else {
                    return false;
                }
                //only the requested page is fetched
                keep_going = false;
            }
            return true;
        }
        catch (Exception e) {
            Logging.LogDebugError("Communicator",e);
        }
        return result;
    }//end GetUnassignedTickets

    //Gets detailed information for a specific ticket
    public static boolean GetTicketInformation (int ticketid) {
        TeltaRioTicket t = TeltaRioSystem.FindTicketById(ticketid);
        if(t == null)
            t = TeltaRioSystem.FindUnassignedTicketById(ticketid);

        if(t == null)
            return false;

        String soap_action = "TeltarioMobile/GetTicketInfo";
        SoapObject request = new SoapObject (NAMESPACE, "GetTicketInfo");
        request.addProperty ("username", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("ticketID", ticketid);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    TicketInfoDataHandler tidh = new TicketInfoDataHandler();
                    tidh.SetTicket(t);
                    xr.setContentHandler(tidh);
                    ByteArrayInputStream in = new ByteArrayInputStream(savedResponse.getBytes("UTF-8"));
                    InputSource source = new InputSource(in);
                    xr.parse(source);
                    return true;
                }
                else {
                    result_string = resultRequest.toString();
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }//end GetTicketInformation

    //Submits the finish ticket request's soap query, sends the finishticket command and the associated data (if necessary,
    //such as a log to the ticket (added to the ticket notes))
    public static boolean FinishTicket (int ticketId, int minutes, String details, boolean sendEmail ) {
        boolean result = false;
        String soap_action = "TeltarioMobile/FinishTicket";
        SoapObject request = new SoapObject (NAMESPACE, "FinishTicket");
        request.addProperty ("UserName", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("Password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("TicketID", Integer.toString(ticketId));
        request.addProperty ("Minutes", Integer.toString(minutes));
        request.addProperty ("SendEmail", Integer.toString(sendEmail ? 1 : 0));
        request.addProperty ("Data", details);
        request.addProperty ("Attachment", "");
        request.addProperty ("FileName", "");
        request.addProperty ("TimeSent", Utilities.FormatDateForWebService(new Date()));
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                result_string = resultRequest.toString();
                if(!result_string.matches("0"))
                    return true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        return result;
    }//end FinishTicket

    //Downloads a ticket attachment and saves it in the Download folder of the external storage
    public static boolean DownloadFile(int ticketDataId, String argAttachmentName)
    {
        String soap_action = "TeltarioMobile/GetTicketAttachment";
        SoapObject request = new SoapObject (NAMESPACE, "GetTicketAttachment");
        request.addProperty ("UserName", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("Password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("TicketDataID", Integer.toString(ticketDataId));
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                result_string = resultRequest.toString();
                if(result_string.length() == 0)
                    return false;

                File attachmentFile = new File(Environment.getExternalStorageDirectory(), "Download/");
                if(!attachmentFile.exists())
                    attachmentFile.mkdir();

                File file = new File(attachmentFile, argAttachmentName);
                byte[] attachment = Base64.decode(result_string);
                FileOutputStream stream = new FileOutputStream(file);
                try {
                    stream.write(attachment);
                    stream.flush();
                } finally {
                    stream.close();
                }
                return true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        return false;
    }//DownloadFile

    //Submits the SendReport soap request with the specified report and email info
    public static boolean SendReport (int ClientId, String ReportName, String email) {
        boolean result = false;
        String soap_action = "TeltarioMobile/SendReport";
        SoapObject request = new SoapObject (NAMESPACE, "SendReport");
        request.addProperty ("username", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("ClientID", Integer.toString(ClientId));
        request.addProperty ("ReportName", ReportName);
        request.addProperty ("Email", email);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                    result_string = resultRequestSOAP.getProperty (0).toString();
                }
                else {
                    result_string = resultRequest.toString();
                }

                if (result_string.equalsIgnoreCase ("true"))
                    return true;
            }

            catch (Exception e) {
                e.printStackTrace();
            }

        }

        return result;
    }//end SendReport

    ///////////////////////////////////////////////////
    //         Timer Methods                        ///
    ///////////////////////////////////////////////////

    //Submits a request to receive all saved timers from the server
    public static boolean GetAllTimers() {
        String soap_action = "TeltarioMobile/GetTimers";
        SoapObject request = new SoapObject (NAMESPACE, "GetTimers");
        request.addProperty ("username", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("TimerID", 0);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    TeltaRioSystem.Timers.clear();
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    TimerDataHandler tidh = new TimerDataHandler();
                    xr.setContentHandler(tidh);
                    ByteArrayInputStream in;
                    in = new ByteArrayInputStream(savedResponse.getBytes("UTF-8"));
                    InputSource source = new InputSource(in);
                    xr.parse(source);
                    return true;
                }
                else {
                    resultRequest.toString();
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return false;
    }//end GetAllTimers

    //Retrieves all the available timer categories
    public static Boolean GetTimerCategories () {
        boolean result = false;
        String seperator = TeltaRioSystem.PreferencesDelimiter;
        String soap_action = "TeltarioMobile/GetTimerCategoriesDel";
        SoapObject request = new SoapObject (NAMESPACE, "GetTimerCategoriesDel");
        request.addProperty ("UserName", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("Password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("Delimiter", seperator);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    TeltaRioSystem.TimerCategories.clear();
                    SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                    for (int i = 0; i < resultRequestSOAP.getPropertyCount(); i++) {
                        TeltaRioTimerCategory tc = new TeltaRioTimerCategory();
                        result_string = resultRequestSOAP.getProperty (i).toString();
                        tc.ParseInputString(result_string);
                        TeltaRioSystem.TimerCategories.add (tc);
                    }
                    Collections.sort(TeltaRioSystem.TimerCategories, TeltaRioSystem.TimerCategoryComparator);
                    return true;
                }
                else {
                    result_string = resultRequest.toString();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return result;
    }//end GetTimerCategories

    //Submits a request to create a new timer with the given parameters
    public static int CreateTimer(Date startTime, Date TimerStart, int running, int ticketId, String notes, boolean setLocation) {
        String soap_action = "TeltarioMobile/CreateTimer";
        SoapObject request = new SoapObject (NAMESPACE, "CreateTimer");
        request.addProperty ("username", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("StartTime", Utilities.FormatDateForWebService(startTime));
        request.addProperty ("TimerStart", Utilities.FormatDateForWebService(TimerStart));
        request.addProperty ("Running", running);
        request.addProperty ("TicketID", ticketId);
        request.addProperty ("Notes", notes);
        request.addProperty ("setLocation", Utilities.FormatBooleanForWebService(setLocation));
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                    result_string = resultRequestSOAP.getProperty (0).toString();
                }
                else {
                    result_string = resultRequest.toString();
                }

                LastCreatedTimerId = Integer.parseInt (result_string);
                return LastCreatedTimerId;

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        return -1;
    }//end CreateTimer

    //Submits a quote request with the given parameters
    public static int SubmitQuoteRequest (Date timeSent, int ticketId, String notes) {
        int requestId = -1;
        String soap_action = "TeltarioMobile/QuoteRequest";
        SoapObject request = new SoapObject (NAMESPACE, "QuoteRequest");
        request.addProperty ("UserName", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("Password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("TicketID", ticketId);
        request.addProperty ("Request", notes);
        request.addProperty ("TimeSent", Utilities.FormatDateForWebService(timeSent));
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                    result_string = resultRequestSOAP.getProperty (0).toString();
                }
                else {
                    result_string = resultRequest.toString();
                }

                requestId = Integer.parseInt (result_string);
            }

            catch (Exception e) {
                e.printStackTrace();
            }

        }

        return requestId;
    }//end SubmitQuoteRequest

    //Submits a request for parts on the given ticket
    public static int SubmitPartsRequest (Date timeSent, int ticketId, String notes) {
        int requestId = -1;
        String soap_action = "TeltarioMobile/PartsRequest";
        SoapObject request = new SoapObject (NAMESPACE, "PartsRequest");
        request.addProperty ("UserName", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("Password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("TicketID", ticketId);
        request.addProperty ("Request", notes);
        request.addProperty ("TimeSent", Utilities.FormatDateForWebService(timeSent));
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                    result_string = resultRequestSOAP.getProperty (0).toString();
                }
                else {
                    result_string = resultRequest.toString();
                }

                requestId = Integer.parseInt (result_string);
            }

            catch (Exception e) {
                e.printStackTrace();
            }

        }

        return requestId;

    }//end SubmitPartsRequest

    //Finishes the given timer with the specified data/flags/etc
    public static boolean FinishTimer (int timerId, int category, String notes, Date finishTime,
                                       boolean finishTicket, boolean sendResponse, String signature) {
        boolean result = false;
        String soap_action = "TeltarioMobile/FinishTimer";
        SoapObject request = new SoapObject (NAMESPACE, "FinishTimer");
        request.addProperty ("TimerID", timerId);
        request.addProperty ("Category", category);
        request.addProperty ("Notes", notes);
        request.addProperty ("FinishTime", Utilities.FormatDateForWebService(finishTime));
        request.addProperty ("username", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("FinishTicket", Utilities.FormatBooleanForWebService(finishTicket));
        request.addProperty ("SendResponse", Utilities.FormatBooleanForWebService(sendResponse));
        request.addProperty ("Signature", signature);
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                    result_string = resultRequestSOAP.getProperty (0).toString();
                }
                else {
                    result_string = resultRequest.toString();
                }

                result = Utilities.ConvertTextToBoolean(result_string);

            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        return result;

    }//end FinishTimer

    //Submits a delete timer request for the given timer database identifier
    public static boolean DeleteTimer (int timerId) {
        boolean result = false;
        String soap_action = "TeltarioMobile/DeleteTimer";
        SoapObject request = new SoapObject (NAMESPACE, "DeleteTimer");
        request.addProperty ("TimerID", timerId);
        request.addProperty ("username", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("pass", TeltaRioSystem.PreferencesLoginPassword);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                    result_string = resultRequestSOAP.getProperty (0).toString();
                    Log.i("Return Code: ", result_string);
                }
                else {
                    result_string = resultRequest.toString();
                }

                if(result_string.compareTo("Deleted") == 0)
                    return true;

            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }


        return result;

    }//end DeleteTimer

    //Starts or stops timer based on input flag
    public static boolean StartStopTimer (int timerId, boolean isStart, Date stopTime) {
        boolean result = false;
        String soap_action = "TeltarioMobile/StartStopTimer";
        SoapObject request = new SoapObject (NAMESPACE, "StartStopTimer");
        request.addProperty ("TimerID", timerId);
        request.addProperty ("Start", Utilities.FormatBooleanForWebService(isStart));
        request.addProperty ("username", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("pass", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("TimeStopped", Utilities.FormatDateForWebService(stopTime));

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                    result_string = resultRequestSOAP.getProperty (0).toString();
                }
                else {
                    result_string = resultRequest.toString();
                }

                Log.i("Return Code: ", result_string);
                if(isStart) {//starting
                    if(result_string.compareTo("Started") == 0)
                        return true;
                }
                else {//stopping
                    if(result_string.compareTo("Stopped") == 0)
                        return true;
                }

            }
            catch (Exception e) {
                e.printStackTrace();
            }

        }

        return result;

    }//end StartStopTimer

    ///////////////////////////////////////////////////
    // Global Search Functionality                  ///
    ///////////////////////////////////////////////////

    //Searches all the information catgories for the presence of the input search value
    public static boolean SearchAll (String argSearchValue) {
        //search types passed to DoSearch: 1 client, 2 contact, 3 machine
        boolean result = true;
        try {
            LinkedList<Searchable> sList = new LinkedList<Searchable>();

            if( DoSearch(1,"Client", argSearchValue) == true) {
                for(TeltaRioClient c :  TeltaRioSystem.SearchedClients) {
                    sList.add(c);
                }
            }

            if( DoSearch(2,"Contact", argSearchValue) == true) {
                int count = 0;
                for(TeltaRioClientContact c : TeltaRioSystem.SearchedContacts) {
                    c.ContactId = count;
                    sList.add(c);
                    count++;
                }
            }

            if( DoSearch(3,"Machine", argSearchValue) == true) {
                for(TeltaRioComputer c : TeltaRioSystem.SearchedComputers)
                    sList.add(c);

            }

            TeltaRioSystem.searchResults = sList;

        } catch(Exception e) {e.printStackTrace(); result = false;}
        return result;
    }//end SearchAll

    //Searches a specific search category for the provided search value
    public static boolean DoSearch (int searchType, String searchOption, String searchValue) {
        boolean result = false;
        String soap_action = "TeltarioMobile/DoSearch";
        SoapObject request = new SoapObject (NAMESPACE, "DoSearch");
        request.addProperty ("UserName", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("Password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("Search", searchOption);
        request.addProperty ("SearchPhrase", searchValue);
        request.addProperty ("Page", 1);
        request.addProperty ("PageSize", TeltaRioSystem.PreferencesFetchReturnCount);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();

                    //search types: 1 client, 2 contact, 3 machine, 6 ticket; others are not handled
                    switch (searchType) {
                        case 1: {
                            ClientListDataHandler cdh = new ClientListDataHandler();
                            cdh.SetDestinationList(TeltaRioSystem.SearchedClients);
                            xr.setContentHandler(cdh);
                            break;
                        }
                        case 2: {
                            ContactDataHandler cdh = new ContactDataHandler();
                            cdh.SetDestinationList(TeltaRioSystem.SearchedContacts);
                            xr.setContentHandler(cdh);
                            break;
                        }
                        case 3: {
                            MachineInfoDataHandler mdh = new MachineInfoDataHandler();
                            mdh.SetDestinationList(TeltaRioSystem.SearchedComputers);
                            xr.setContentHandler(mdh);
                            break;
                        }
                        case 4: {
                            return false;
                        }
                        case 5: {
                            return false;
                        }
                        case 6: {
                            TicketInfoDataHandler tidh = new TicketInfoDataHandler();
                            xr.setContentHandler(tidh);
                            break;
                        }
                        default: {
                            return false;
                        }
                    }

                    ByteArrayInputStream in = new ByteArrayInputStream(savedResponse.getBytes("UTF-8"));
                    InputSource source = new InputSource(in);
                    xr.parse(source);
                    return true;
                }
            }

            catch (Exception e) {
                e.printStackTrace();
            }

        }

        return result;
    }//end DoSearch

    //Assigns the given ticket to the specified user
    public static boolean AssignTicket(int UserId, int TicketId) {
        boolean result = false;
        String soap_action = "TeltarioMobile/AssignTicket";
        SoapObject request = new SoapObject (NAMESPACE, "AssignTicket");
        request.addProperty ("username", TeltaRioSystem.PreferencesLoginName);
        request.addProperty ("password", TeltaRioSystem.PreferencesLoginPassword);
        request.addProperty ("UserID", UserId);
        request.addProperty ("TicketID", TicketId);

        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
        envelope.setOutputSoapObject(request);

        if (SendSoapMessage (soap_action, envelope)) {
            try {
                if(showResponseBytes)
                    showResponseString();
                String result_string;
                Object resultRequest = envelope.getResponse();
                if (resultRequest instanceof SoapObject) {
                    SoapObject resultRequestSOAP = (SoapObject) envelope.getResponse();
                    result_string = resultRequestSOAP.getProperty (0).toString();
                }
                else {
                    result_string = resultRequest.toString();
                }

                if(Integer.parseInt(result_string) > 0)
                    return true;

            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }//end AssignTicket

    //Gets the machine groups for the account
    public static boolean GetGroups() {
        int current_page = 1;
        int page_size = TeltaRioSystem.PreferencesFetchReturnCount;

        try {
            boolean keep_going = true;
            TeltaRioSystem.AllGroups.clear();
            while(keep_going) {
                int total_count = TeltaRioSystem.AllGroups.size();
                String soap_action = "TeltarioMobile/GetGroups";
                SoapObject request = new SoapObject (NAMESPACE, "GetGroups");
                request.addProperty ("UserName", TeltaRioSystem.PreferencesLoginName);
                request.addProperty ("Passwords", TeltaRioSystem.PreferencesLoginPassword);
                request.addProperty ("SearchName", "");
                request.addProperty ("GroupID", 0);
                request.addProperty ("Page", current_page);
                request.addProperty ("PageSize", page_size);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope (SoapEnvelope.VER11);
                envelope.setOutputSoapObject(request);

                if (SendSoapMessage (soap_action, envelope)) {
                    if(showResponseBytes)
                        showResponseString();
                    SAXParserFactory spf = SAXParserFactory.newInstance();
                    SAXParser sp = spf.newSAXParser();
                    XMLReader xr = sp.getXMLReader();
                    GroupsDataHandler gch = new GroupsDataHandler ();
                    xr.setContentHandler(gch);
                    ByteArrayInputStream in = new ByteArrayInputStream(savedResponse.getBytes("UTF-8"));
                    InputSource source = new InputSource(in);
                    xr.parse(source);
                    if(total_count == TeltaRioSystem.AllGroups.size() )
                        keep_going = false;
                    else
                    {
                        total_count = TeltaRioSystem.AllGroups.size();
                        current_page++;
                    }
                }
                else {
                    return false;
                }
            }
            TeltaRioSystem.LastGroupListUpdate = new Date ();
            return true;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }//end GetGroups

}//end Communicator class
