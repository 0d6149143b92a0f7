/*
 * Mutable template record (id, type, title, e-mail subject, body) that can be passed through
 * Android Parcels. writeToParcel writes the two ints and then the three strings, and the Parcel
 * constructor reads them back in that same order. Any added or reordered field must change both
 * together, or values land in the wrong fields. CREATOR, also returned by getCreator, is what the
 * framework uses to rebuild single instances and arrays.
 */
package zalnono.android.appointmentmanager.adapters;

import android.os.Parcel;
import android.os.Parcelable;

public class TemplateModel implements Parcelable 
{
	private int mTemplateId;
	private int mTemplateType;
	private String mTemplateTitle;
	private String mEmailSubject;
	private String mTemplateBody;
	
	/**
	 * Required by the Parcelable contract; newArray only allocates, so every slot of the returned
	 * array is null.
	 */
	public static final Parcelable.Creator<TemplateModel> CREATOR = new Parcelable.Creator<TemplateModel>()
	{
		public TemplateModel createFromParcel(Parcel source)
		{
			return new TemplateModel(source);
		}
		public TemplateModel[] newArray(int size)
		{
			return new TemplateModel[size];
		}
	};
	
	public TemplateModel(int templateId, int type, String title, String subject, String body) 
	{
		this.mTemplateId = templateId;
		this.mTemplateType = type;
		this.mTemplateTitle = title;
		this.mEmailSubject = subject;
		this.mTemplateBody = body;
	}
	
	public TemplateModel(Parcel in) 
	{
		mTemplateId = in.readInt();
		mTemplateType = in.readInt();
		mTemplateTitle = in.readString();
		mEmailSubject = in.readString();
		mTemplateBody = in.readString();
	}

	@Override
	public int describeContents() 
	{
		// 0 means no special objects such as file descriptors are flattened into the parcel.
		return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) 
	{
		dest.writeInt(mTemplateId);
		dest.writeInt(mTemplateType);
		dest.writeString(mTemplateTitle);
		dest.writeString(mEmailSubject);
		dest.writeString(mTemplateBody);
	}
	
	public int getTemplateId()
	{
		return mTemplateId;
	}
	
	public int getTemplateType()
	{
		return mTemplateType;
	}
	
	public String getTemplateTitle()
	{
		return mTemplateTitle;
	}
	
	public String getEmailSubject()
	{
		return mEmailSubject;
	}
	
	public String getTemplateBody()
	{
		return mTemplateBody;
	}
	
	public void setTemplateId(int id)
	{
		this.mTemplateId = id;
	}
	
	public void setTemplateType(int type)
	{
		this.mTemplateType = type;
	}
	
	public void setTemplateTitle(String title)
	{
		this.mTemplateTitle = title;
	}
	
	public void setEmailSubject(String subject)
	{
		this.mEmailSubject = subject;
	}
	
	public void setTemplateBody(String body)
	{
		this.mTemplateBody = body;
	}
	
	public static Parcelable.Creator<TemplateModel> getCreator() 
	{
		return CREATOR;
	}

}
