package com.beldarix.javacontrols;

/**
 * One command between the viewer's controls and the engine: its id (a UIControlAction,
 * FormattingAction or RequestInfoAction, which also gives its group) and an optional extra info
 * string, the value sent or the engine's answer.
 */
public class Action {

    private final Enum<?> actionId;
    private final ActionGroup actionGroup;
    private final String extraInfo;

    public Action(Enum<?> actionId) {
        this(actionId, null);
    }

    public Action(Enum<?> actionId, String extraInfo) {
        this.actionId = actionId;
        this.extraInfo = extraInfo;
        if (actionId instanceof UIControlAction) {
            actionGroup = ActionGroup.UI_CONTROLS;
        } else if (actionId instanceof FormattingAction) {
            actionGroup = ActionGroup.FORMATTING;
        } else {
            actionGroup = ActionGroup.REQUEST_INFO;
        }
    }

    /**
     * The engine's answer to a command, or null when the group or name is not one of the viewer's.
     */
    static Action fromEngine(String group, String command, String result) {
        try {
            switch (ActionGroup.valueOf(group)) {
                case UI_CONTROLS:
                    return new Action(UIControlAction.valueOf(command), result);
                case FORMATTING:
                    return new Action(FormattingAction.valueOf(command), result);
                default:
                    return new Action(RequestInfoAction.valueOf(command), result);
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public Enum<?> getActionId() {
        return actionId;
    }

    public ActionGroup getActionGroup() {
        return actionGroup;
    }

    public String getExtraInfo() {
        return extraInfo;
    }
}
