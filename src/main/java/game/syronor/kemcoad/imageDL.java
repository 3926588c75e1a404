/*
 * Downloads the raw bytes at the first URL argument on a background thread and passes them to the
 * callback on the UI thread through AsyncTask's onPostExecute. The result is null when the server
 * answers with anything other than HTTP 200 or when any exception is thrown.
 */
package game.syronor.kemcoad;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

public class imageDL  extends AsyncTask<String, Integer, byte[]> {
    /**
     * Called with no null check in onPostExecute and onCancelled, so the constructor must receive
     * a non-null callback.
     */
    private imageDL.imageGetCallback callback = null;

    public imageDL(imageDL.imageGetCallback callback) {
        this.callback = callback;
    }

    @Override
    protected byte[] doInBackground(String... urlString) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        byte[] data = null;
        ByteArrayOutputStream out = null;
        byte[] buffer = new byte[1024]; // バッファサイズは適当

        try {
            // 接続先設定
            URL url = new URL(urlString[0]);

            connection = (HttpURLConnection)url.openConnection();
            connection.setUseCaches(false);
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(10000);

            // Any other status code skips the read, so data stays null.
            if(connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                // データを取得
                inputStream = connection.getInputStream();
                out = new ByteArrayOutputStream();

                while (true) {
                    int hasRead = inputStream.read(buffer);
                    // read returns -1 at end of stream, which ends the loop.
                    if (hasRead <= 0) {
                        break;
                    }
                    out.write(buffer, 0, hasRead);
                }
                data = out.toByteArray();
            }

            if (inputStream != null) {
                inputStream.close();
            }

            if (out != null) {
                out.close();
            }

        }
        catch (ProtocolException e) {
            data = null;
        }
        catch (Exception e) {
            data = null;
        }
        // 例外に関わらず必ずcloseをしなければいけない。
        finally {
            if (connection != null) {
                // Runs whether or not the read succeeded or threw, so the connection is released
                // on every path.
                connection.disconnect();
            }
        }
        return data;
    }

    @Override
    protected void onPostExecute(byte[] s) {
        super.onPostExecute(s);
        callback.onPostExecute(s);
    }

    @Override
    protected void onCancelled()
    {
        super.onCancelled();
        callback.onCancelled();
    }

    public interface imageGetCallback {
        void onPostExecute(byte[] data);
        void onCancelled();
    }
}
