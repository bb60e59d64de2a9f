package ams.gelato;

/**
 * A version number: Major.Minor.Build.Revision and the code revision it was built from.
 */
public class Version
{
	public int Major;
	public int Minor;
	public int Build;
	public int Revision;
	public String CodeRevision;

	@Override
	public String toString()
	{
		String result = Major + "." + Minor + "." + Build + "." + Revision;
		return CodeRevision == null ? result : result + " (" + CodeRevision + ")";
	}
}
