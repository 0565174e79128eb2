/*
 * A message built from styled lines, with its type and reference preset to fixed strings.
 */
package eu.valvolix.web.dataobjects;

import java.util.List;

public class PlayerMessageDO {
    public List<MessageLineDO> Message;
    public String MessageType = "B";
    public String Reference = "23452345";

    /**
     * This inner class is not static, so each line can only be created through an enclosing
     * PlayerMessageDO instance.
     */
    public class MessageLineDO {
        public String Style = "B";
        public String MessageLine = "";
    }
}
