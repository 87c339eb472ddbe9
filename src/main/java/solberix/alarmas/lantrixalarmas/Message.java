package solberix.alarmas.lantrixalarmas;

/**
 * One inbox entry: who sent it, its text and the date it arrived ("dd/MM/yyyy HH:mm:ss").
 * AppStatus stores each one as Gson JSON.
 */
public class Message
{
    private String phone;
    private String text;
    private String date;

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(String date)
    {
        this.date = date;
    }
}
