// Stand-in for the push SDK's data message: the content the push server sent and its global id.
package app.data;

public class DataMessage {
    private final String content;
    private final String globalId;

    public DataMessage(String content, String globalId) {
        this.content = content;
        this.globalId = globalId;
    }

    public String getContent() {
        return content;
    }

    public String getGlobalId() {
        return globalId;
    }
}
