/*
 * Field-by-field equality rules that the message classes' equals methods delegate to.
 */
package rtmp;

public final class MessageEquality {

    /**
     * Compares invoke id and name exactly, and the command object and arguments through
     * DeepEquals. msg1.name must not be null.
     */
    public static boolean sameCommand(CommandMessage msg1, CommandMessage msg2) {
        return msg1.invokeId == msg2.invokeId && msg1.name.equals(msg2.name)
               && DeepEquals.deepEquals(msg1.commandObject, msg2.commandObject)
               && DeepEquals.deepEquals(msg1.arguments, msg2.arguments);
    }

    public static boolean sameSharedObject(SharedObjectMessage msg1, SharedObjectMessage msg2) {
        // Names are compared ignoring case, then version and persistence, then the events pairwise
        // in list order.
        if (!msg1.name.equalsIgnoreCase(msg2.name))
            return false;
        if (msg1.version != msg2.version)
            return false;
        if (msg1.persistent != msg2.persistent)
            return false;
        // Checking sizes first keeps the index loop within both lists.
        if (msg1.events.size() != msg2.events.size())
            return false;
        int size = msg1.events.size();
        for (int i = 0; i < size; i++) {
            SharedObjectEvent ev1 = msg1.events.get(i);
            SharedObjectEvent ev2 = msg2.events.get(i);
            if (!sameEvent(ev1, ev2)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Compares type, key and value, which is stricter than SharedObjectEvent.equals, which looks
     * only at the key.
     */
    public static boolean sameEvent(SharedObjectEvent ev1, SharedObjectEvent ev2) {
        return ev1.eventType == ev2.eventType
               && DeepEquals.deepEquals(ev1.key, ev2.key)
               && DeepEquals.deepEquals(ev1.value, ev2.value);
    }
}
