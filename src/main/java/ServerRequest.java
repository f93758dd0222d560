/*
 * Sends form-encoded HTTP POST requests, a score report with leaderboard fetch or a friend invite,
 * and turns the reply into a table of string pairs. The constructor reads app properties and a
 * stored session id into fixed parameter strings; each public request method sets requestType and
 * requestParams, opens the connection, starts run on a worker thread and blocks, polling every 500
 * ms, until run clears busy. Row 0 of the table holds "true" or "false" and a message; score
 * fetches add name and value rows after it. A call made while busy gets an immediate please-wait
 * row instead of a request.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

public final class ServerRequest implements Runnable
{    
    public String primaryUrl;
    public String fallbackUrl;
    public String userId;
    public String groupId;
    public String sessionId;
    public String platform;
    public String requestParams;
    public String baseParams;
    public String inviteParams;
    public String errorMessage;
    public HttpConnection connection;
    public OutputStream outputStream;
    public InputStream inputStream;
    public Thread activeThread,workerThread;
    public int totalCount;
    public String parsedFields[];
    public String result[][];
    /**
     * Volatile because the calling thread polls busy and reads failed while the worker thread
     * writes them.
     */
    public volatile boolean failed,busy;
    /**
     * 1 selects the score request and primaryUrl, 2 the invite and fallbackUrl.
     */
    public int requestType;
    public String responseBody;

    public ServerRequest(MIDlet midlet)
    {
        connection = null;
        errorMessage="";
        outputStream = null;
        inputStream = null;
        totalCount = 0;
        failed = false;
        busy = false;
        requestType = 0;
        primaryUrl = midlet.getAppProperty("url");
        fallbackUrl = midlet.getAppProperty("url2");
        userId = midlet.getAppProperty("uid");
        groupId = midlet.getAppProperty("gid");
        platform = System.getProperty("microedition.platform");

        RecordStore recordStore = null;
        try
        {
            // The first record of the per-group store holds the session id as a UTF string; if
            // anything here throws, including an empty store with no next record, the catch
            // creates one from the current time in milliseconds and stores it.
            recordStore = RecordStore.openRecordStore(groupId + "UploadScore", true);
            RecordEnumeration recordEnumeration = recordStore.enumerateRecords(null, null, true);
            byte record[] = recordStore.getRecord(recordEnumeration.nextRecordId());
            ByteArrayInputStream inputBytes = new ByteArrayInputStream(record);
            DataInputStream input = new DataInputStream(inputBytes);
            sessionId = input.readUTF();
            recordStore.closeRecordStore();
        } 
        catch(Exception e)
        {
            try
            {
                ByteArrayOutputStream outputBytes = new ByteArrayOutputStream();
                DataOutputStream output = new DataOutputStream(outputBytes);
                sessionId = new Date().getTime() + "";
                output.writeUTF(sessionId);
                output.flush();
                output.close();
                byte data[] = outputBytes.toByteArray();
                // If opening the store failed, recordStore is null and this throws, so the new id
                // is used for this run without being saved.
                recordStore.addRecord(data, 0, data.length);
            } 
            catch(Exception e1)
            {
            }
        }
        finally
        {
            if(recordStore != null)
                try
                {
                    // On the success path the store was already closed above; any exception from
                    // this second close is ignored.
                    recordStore.closeRecordStore();
                } 
                catch(Exception ignore) { }
        }
        
        // Score requests append sc and total to this, so their body begins with an ampersand.
        baseParams = "&uid=" + userId + "&gid=" + groupId + "&pm=" + platform + "&vc=" + sessionId;
        inviteParams = "m=Event&c=FInvite&gid=" + groupId + "&uid=" + userId;
    }
    
    private void openConnection()
    {
        try
        {
            // requestType must be set before this call, since it picks the URL; any value other
            // than 1 uses fallbackUrl.
            connection = (HttpConnection)Connector.open(requestType == 1 ? primaryUrl : fallbackUrl);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("IF-Modified-Since", "20 Nov 2001 16:33:19 GMT");
            connection.setRequestProperty("User-Agent", "Profile/MIDP-1.0 Configuration/CLDC-1.0");
            connection.setRequestProperty("Content-Language", "en-US");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            return;
        } 
        catch(IOException ioexception)
        {
        }
        catch(Exception exception)
        {
        }
        errorMessage = "Connection error.\nPlease try again";
        // run resets failed on entry, so a request whose open failed ends when run's first use of
        // the null connection throws and the outer catch marks it failed.
        failed = true;
    }

    // Percent-encodes a value for the form-encoded request body
    private static String urlEncode(String value)
    {
        String hex = "0123456789ABCDEF";
        // Escapes byte by byte after default-charset encoding; a space (32) becomes %20, since 32
        // >> 4 is 2 and 32 & 0xF is 0.
        byte bytes[] = String.valueOf(value).getBytes();
        StringBuffer encoded = new StringBuffer();
        for(int n = 0; n < bytes.length; n++)
        {
            int ch = bytes[n] & 0xFF;
            if((ch >= 'a' && ch <= 'z') || (ch >= 'A' && ch <= 'Z') || (ch >= '0' && ch <= '9')
                    || ch == '-' || ch == '_' || ch == '.' || ch == '*')
                encoded.append((char)ch);
            else
                encoded.append('%').append(hex.charAt(ch >> 4)).append(hex.charAt(ch & 0xF));
        }
        return encoded.toString();
    }
    
    public String[][] sendInvite(String uid, String message)
    {
        if(!busy)
        {
            busy = true;
            requestType = 2;
            requestParams = inviteParams + "&fhp=" + urlEncode(uid) + "&msg=" + urlEncode(message);
            result = new String[1][2];
            openConnection();
            workerThread = new Thread(this);
            activeThread = workerThread;
            workerThread.start();
            // Blocks the calling thread until run clears busy; busy being volatile makes the
            // worker's write visible here.
            while(busy)
            {
                try{
                Thread.sleep(500L);
                }
                catch (Exception e) {}
            } // wait until response is received..
        } 
        else
        {
            // No request is made while another is in flight; the caller gets this single failure
            // row instead.
            result = new String[1][2];
            result[0][0] = "false";
            result[0][1] = "Connecting. Please wait...";
        }
        return result;
    }
    
    public String[][] fetchScores(int score, int totalReportCount)
    {
        if(!busy)
        {
            busy = true;
            requestType = 1;
            totalCount = totalReportCount;
            requestParams = baseParams + "&sc=" + score + "&total=" + totalReportCount;
            // Row 0 is the status and rows 1 to totalReportCount + 1 take the parsed pairs, so 5
            // requested entries give 7 rows.
            result = new String[totalReportCount + 2][2];
            openConnection();
            workerThread = new Thread(this);
            activeThread = workerThread;
            workerThread.start();
            while(busy)
            {
                try{
                Thread.sleep(500L);
                }
                catch (Exception e) {}
            }
        }
        else
        {
            result = new String[1][2];
            result[0][0] = "false";
            result[0][1] = "Connecting. Please wait...";
        }
        return result;
    }
    
    public void run()
    {
        request:
        try
        {
            failed = false;
            // activeThread is compared with workerThread before each stage, and run returns
            // without writing results once they differ.
            if(activeThread == workerThread)
                try
                {
                    outputStream = connection.openOutputStream();
                    if(requestParams != null)
                    {
                        outputStream.write(requestParams.getBytes());
                        System.out.println("url :" + primaryUrl + ": params :" + requestParams + ":");
                    }
                } 
                catch(IOException ioexception)
                {
                    errorMessage = "No connection available. Try again.";
                }
                finally
                {
                    try
                    {
                        if(outputStream != null)
                            outputStream.close();
                    } 
                    catch(IOException ignore) { }
                    finally
                    {
                        outputStream = null;
                    }
                }
            if(activeThread == workerThread)
            {
                int responseCode = connection.getResponseCode();
                if(activeThread != workerThread)
                    return;
                if(responseCode != 200)
                {
                    errorMessage = "connection error. Please try again.";
                    failed = true;
                    // Leaves the labeled try; the finally still closes the connection and the
                    // failure row is written below.
                    break request;
                }
                inputStream = connection.openInputStream();
                if(inputStream != null)
                {
                    try
                    {
                        StringBuffer body = new StringBuffer();
                        int ch;
                        if(activeThread != workerThread)
                            return;
                        // Each byte is appended as one char, with no charset decoding.
                        while((ch = inputStream.read()) != -1) 
                        {
                            body.append((char)ch);
                        }
                        if(activeThread != workerThread)
                            return;
                        responseBody = body.toString();
                        System.out.println("return :" + responseBody + ":");
                        if(requestType == 2)
                        {
                            // An invite succeeds only when the reply starts with 1; an empty reply
                            // makes charAt throw, which the catch below turns into a failure.
                            if(responseBody.charAt(0) == '1')
                            {
                                result[0][0] = "true";
                                result[0][1] = "Successfully Sent";
                            } 
                            else
                            {
                                result[0][0] = "false";
                                result[0][1] = "Invite failed";
                            }
                        } 
                        else
                        if(requestType == 1)
                        {
                            int length = responseBody.length();
                            // Splits the reply on |, each field starting as an empty string; with
                            // totalCount 2, "1|Ann|90|Bob|80" fills 1, Ann, 90, Bob, 80 into (2 +
                            // 3) * 2 = 10 slots, leaving the last five empty. More separators than
                            // slots throw and end as a failure.
                            parsedFields = new String[(totalCount + 3) * 2];
                            int field = 0;
                            int i;
                            for(i = 0; i < (totalCount + 3) * 2; i++)
                                parsedFields[i] = "";
                            
                            for(i = 0; i < length; i++)
                                if(responseBody.charAt(i) != '|')
                                    parsedFields[field] = parsedFields[field] + responseBody.charAt(i);
                                else
                                    field++;
                                
                            if(activeThread != workerThread)
                                return;
                            // A first field of 0 means the server refused the request, and the
                            // second field carries its message.
                            if(parsedFields[0].equals("0"))
                            {
                                failed = true;
                                errorMessage = parsedFields[1];
                            }
                        }
                        if(activeThread != workerThread)
                            return;
                    } 
                    catch(Exception exception)
                    {
                        errorMessage = "Out of memory. Close the application and try again.";
                        failed = true;
                    }
                } 
                else
                {
                    errorMessage = "Server connection error. Please try again.";
                    failed = true;
                }
            }
            else
                return;
        } 
        catch(IOException ioexception)
        {
            errorMessage = "Connection error. Please try again";
            failed = true;
        }
        catch(Exception exception)
        {
            errorMessage = "Connection error. Please try again";
            failed = true;
        }
        finally
        {
            try
            {
                // Runs on every exit from the labeled try, including the early returns, so the
                // connection and streams are closed each time.
                if(connection != null)
                {
                    connection.close();
                    connection = null;
                }
                if(inputStream != null)
                {
                    inputStream.close();
                    inputStream = null;
                }
                if(outputStream != null)
                {
                    outputStream.close();
                    outputStream = null;
                }
            } catch(Exception regardless) { }
        }       
        // A successful invite already wrote row 0 above, so only the failure and score cases fill
        // it here.
        if(failed)
        {
            result[0][0] = "false";
            result[0][1] = errorMessage;
        } 
        else
            if(requestType == 1)
            {
                result[0][0] = "true";
                result[0][1] = "";
                // Pair j comes from fields 1 + 2j and 2 + 2j; with totalCount 2, rows 1 to 3 take
                // fields 1 to 6, and missing pairs stay empty strings.
                for(int j = 0; j < totalCount + 1; j++)
                {
                    try
                    {
                        result[j + 1][0] = parsedFields[1 + j * 2];
                        result[j + 1][1] = parsedFields[2 + j * 2];
                    } 
                    catch(Exception exception)
                    {
                        // Placeholders stand in for any pair whose copy throws.
                        result[j + 1][0] = "-";
                        result[j + 1][1] = "0";
                    }
                }
            }
        // Clearing busy releases the caller waiting in sendInvite or fetchScores.
        busy = false;
    }

}
