// Stand-in for Minecraft's TextFieldWidget (intermediary class_342): the search box's text.
package net.minecraft;

public class class_342 {

    private String text = "";

    public String method_1882() {
        return text;
    }

    public void method_1852(String text) {
        this.text = text;
    }
}
