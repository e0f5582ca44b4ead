package MITI.CloudIdentity;

import MITI.bridges.maven.ArtifactId;
import MITI.literals.CloudIdentityLiterals;
import MITI.util.text.TextLiteralCollection.TextLiteral;

/**
 * The cloud providers, with the request options each takes and the libraries its implementation needs.
 */
public enum CloudProviderType {
	AZURE(CloudIdentityLiterals.PROVIDER_TYPE_AZURE, null),
	AMAZON(CloudIdentityLiterals.PROVIDER_TYPE_AMAZON,
			new ArtifactId[] { new ArtifactId("software.amazon.awssdk", "secretsmanager", "2.59.7") },
			CloudProviderOption.ACCESS_KEY_ID, CloudProviderOption.SECRET_ACCESS_KEY, CloudProviderOption.ASSUME_ROLE_ARN),
	GOOGLE(CloudIdentityLiterals.PROVIDER_TYPE_GOOGLE, null);

	private final TextLiteral name;
	private final ArtifactId[] artifactIds;
	private final CloudProviderOption[] options;

	CloudProviderType(TextLiteral name, ArtifactId[] artifactIds, CloudProviderOption... options) {
		this.name = name;
		this.artifactIds = artifactIds;
		this.options = options;
	}

	public TextLiteral getName() {
		return name;
	}

	public CloudProviderOption[] getOptions() {
		return options;
	}

	public ArtifactId[] getArtifactIds() {
		return artifactIds;
	}

	/** The provider whose secret this names (a Secrets Manager ARN of seven fields or more), or null. */
	public static CloudProviderType get(String secretNameOrArn) {
		return secretNameOrArn.startsWith("arn:aws:secretsmanager:") && secretNameOrArn.split(":").length >= 7 ? AMAZON : null;
	}

	/** The provider of this name, or null. */
	public static CloudProviderType getByName(String name) {
		for (CloudProviderType type : values())
			if (type.name().equals(name))
				return type;
		return null;
	}
}
