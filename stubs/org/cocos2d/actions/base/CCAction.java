// Stand-in for the cocos2d-android engine's CCAction (not the engine itself): an action a node runs;
// the stand-in keeps it and does not animate.
package org.cocos2d.actions.base;

public class CCAction {
}
